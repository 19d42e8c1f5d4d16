/*
 * Builds a JavaFX window that loads an image file, passes it to a StampFix object, and shows that
 * object's originalImage and fixedImage Mats side by side. A static block loads the native OpenCV
 * library for the detected OS before any Mat is used. Load, Prev and Next buttons call
 * stampFix.fix with "L", "P" or "N", then updateImage rebuilds the layout from the resulting Mats.
 * Contrast, brightness and R/G/B sliders call adjAll and adjColor on the same StampFix and redraw
 * only the fixed view through miniUpdate and the shared fixedImageView field. The last folder used
 * on Windows is kept in user Preferences under LASTFOLDER and read back through getLastFolder.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Application subclass: JavaFX calls start on the FX thread after launch in main, and the static
 * initializer below has run by then.
 */
public class Main extends Application {
	
    /**
     * Per-user preferences node named after this class; only the LASTFOLDER key is read or
     * written.
     */
    Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
    /**
     * Shared view for the processed image; updateImage sets it and adds it to the layout, and
     * miniUpdate swaps only its Image, so slider changes appear without rebuilding the grid.
     */
    ImageView fixedImageView = new ImageView();

    /**
     * Read once and reused by the library loading and by every last-folder check.
     */
    static String os = System.getProperty("os.name");
	/**
	 * Runs when the class is initialized, so the native code is loaded before any Mat, MatOfByte
	 * or Imgcodecs call.
	 */
	static
	{
	    // Load the native OpenCV library
	    File lib = null, lib1, lib2, lib3, lib4, lib5, lib6, lib7, lib8, lib9, lib10, lib11, lib12;
		// JVM data model, e.g. "64" on a 64-bit JVM, which picks the x64 or x86 folder on Windows.
		String bitness = System.getProperty("sun.arch.data.model");	

		if (os.toUpperCase().contains("WINDOWS")) 
		{
			if (bitness.endsWith("64")) 
			{
				// mapLibraryName adds the platform prefix and suffix, e.g. opencv_java300.dll on
				// Windows; the relative path is resolved against the working directory.
				lib = new File("lib/lib_win/x64/" + System.mapLibraryName("opencv_java300"));
			} 
			else 
			{
				lib = new File("lib/lib_win/x86/" + System.mapLibraryName("opencv_java300"));
			}
		} 
		else if (os.toUpperCase().contains("OS X")) 
		{
			// opencv_java300
			lib = new File("lib/lib_osx/" + System.mapLibraryName("opencv_java300"));
			// On OS X each OpenCV module library is loaded on its own from lib/lib_osx before the
			// wrapper library.
			lib1 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_photo.3.0"));	
			lib2 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_video.3.0"));
			lib3 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_objdetect.3.0"));
			lib4 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_calib3d.3.0"));
			lib5 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_features2d.3.0"));
			lib6 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_flann.3.0"));
			lib7 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_ml.3.0"));
			lib8 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_highgui.3.0"));
			lib9 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_videoio.3.0"));
			lib10 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_imgcodecs.3.0"));
			lib11 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_imgproc.3.0"));
			lib12 = new File("lib/lib_osx/" + System.mapLibraryName("opencv_core.3.0"));

			// Load the dependent OpenCV libraries
			System.load(lib11.getAbsolutePath());
			
			System.load(lib1.getAbsolutePath());
			System.load(lib2.getAbsolutePath());
			System.load(lib3.getAbsolutePath());
			System.load(lib4.getAbsolutePath());
			System.load(lib5.getAbsolutePath());
			System.load(lib6.getAbsolutePath());
			System.load(lib7.getAbsolutePath());
			System.load(lib8.getAbsolutePath());
			System.load(lib9.getAbsolutePath());
			System.load(lib10.getAbsolutePath());
			// Core is loaded last of the modules, after imgproc and the rest; the wrapper library
			// is then loaded by the shared call after this branch.
			System.load(lib12.getAbsolutePath());
			
		}
		else if (os.toUpperCase().contains("LINUX")) 
		{
			lib = new File("lib/lib_linux/" + System.mapLibraryName("opencv_java300"));
		}
	    // System.load needs an absolute path. If os.name matches none of the three checks, lib
	    // stays null, this call throws and class initialization fails.
	    System.load(lib.getAbsolutePath());

	}

	@Override
    public void start(Stage primaryStage) throws Exception{
        primaryStage.setTitle("PMGS Reveal");
		primaryStage.setWidth(810);
		primaryStage.setHeight(500);
        primaryStage.setResizable(false);

    	// Set PMGS icon
    	primaryStage.getIcons().add(new Image(Main.class.getResourceAsStream("/pmgs_icon_doa_256.png"))); 

        // Create StampFix object
		StampFix stampFix = new StampFix();
        VBox root = new VBox();
        Scene scene = new Scene(root);

		BorderPane bPane = new BorderPane();
		final ColorAdjust adjCHBS = new ColorAdjust();
		
        // Empty placeholder view that fills the center before any image is loaded; updateImage
        // reuses it when either Mat is null.
        ImageView imgSpacer = new ImageView();
        imgSpacer.setFitHeight(358);
        imgSpacer.setFitWidth(850);
        
        // Find last folder 
        String initLastFolder = prefs.get("LASTFOLDER", "");
        // Seeds LASTFOLDER on first run so later reads get a folder path instead of the empty
        // default.
        if (initLastFolder.equals(""))
        {
        	if (os.toUpperCase().contains("WINDOWS")) 
			{
        		prefs.put("LASTFOLDER", "C:/Users/");
			} 
        	else
        	{
        		prefs.put("LASTFOLDER", "/Users/");
        	}
        }
        
        // Create toolbar, tooltips and buttons
		final ToolBar toolbar = new ToolBar();
        // Bottom bar for the version label and the channel/count label; crPane stacks it under the
        // credits label.
        final ToolBar toolbarCR = new ToolBar();

        final Label lblVersion = new Label("v1.03");
		lblVersion.setAlignment(Pos.CENTER_RIGHT);

        final Label lblCredits = new Label("credits.example");
        lblCredits.setAlignment(Pos.CENTER);
        
        final Label lblCount = new Label("");

        final StackPane crPane = new StackPane();

		Pane tbCRSpacer1 = new Pane();
        HBox.setHgrow(tbCRSpacer1, Priority.ALWAYS);
        Pane tbCRSpacer2 = new Pane();
        HBox.setHgrow(tbCRSpacer2, Priority.ALWAYS);

		// Create slider to adjust contrast/brightness and R/G/B
        final VBox vbSliders = new VBox();
		// Contrast runs 0 to 3 with neutral 1; brightness and each color run -100 to 100 with
		// neutral 0, the values Prev and Next reset to.
		final Slider sldContrast = new Slider(0, 3, 1);
		final Slider sldBrightness = new Slider(-100, 100, 0);
		final Slider sldRed = new Slider(-100, 100, 0);
		final Slider sldGreen = new Slider(-100, 100, 0);
		final Slider sldBlue = new Slider(-100, 100, 0);
		sldContrast.setMajorTickUnit(1f);
		sldContrast.setShowTickMarks(true);
		// Each slider listener calls adjAll with the current contrast and brightness again, so any
		// slider change recomputes from those two values plus the current colors.
		sldContrast.valueProperty().addListener(
		new ChangeListener<Number>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
			{
				stampFix.adjAll(newValue.doubleValue(), dblBrightness(sldBrightness));
				// For multi-channel Mats adjColor runs after adjAll and fixedImage3 is shown; with
				// one channel only fixedImage2 is shown.
				if (stampFix.fixedImage2.channels() > 1) 
				{
					stampFix.adjColor(dblBlue(sldBlue), dblGreen(sldGreen), dblRed(sldRed));
					miniUpdate(stampFix.fixedImage3);
				}	
				else
				{
					miniUpdate(stampFix.fixedImage2);
				}
			}
		});
		sldBrightness.setMajorTickUnit(10f);
		sldBrightness.setMinorTickCount(0);
		sldBrightness.setShowTickMarks(true);
		// Same recompute as the contrast listener, with the new brightness taken from the event
		// and contrast read from its slider.
		sldBrightness.valueProperty().addListener(
		new ChangeListener<Number>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
			{
				stampFix.adjAll(dblContrast(sldContrast), newValue.doubleValue());
				if (stampFix.fixedImage2.channels() > 1) 
				{
					stampFix.adjColor(dblBlue(sldBlue), dblGreen(sldGreen), dblRed(sldRed));
					miniUpdate(stampFix.fixedImage3);
				}
				else
				{
					miniUpdate(stampFix.fixedImage2);
				}
			}
		});
		sldRed.setMajorTickUnit(10f);
		sldRed.setMinorTickCount(0);
		sldRed.setShowTickMarks(true);
		// No channel check here: the R/G/B sliders are hidden for single-channel images, so only
		// multi-channel images reach this path.
		sldRed.valueProperty().addListener(
		new ChangeListener<Number>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
			{
				stampFix.adjAll(dblContrast(sldContrast), dblBrightness(sldBrightness));
				// adjColor takes blue, green, red in that order; the new red value goes last.
				stampFix.adjColor(dblBlue(sldBlue), dblGreen(sldGreen), newValue.doubleValue());
				miniUpdate(stampFix.fixedImage3);
			}
		});
		sldGreen.setMajorTickUnit(10f);
		sldGreen.setMinorTickCount(0);
		sldGreen.setShowTickMarks(true);
		sldGreen.valueProperty().addListener(
		new ChangeListener<Number>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
			{
				stampFix.adjAll(dblContrast(sldContrast), dblBrightness(sldBrightness));
				// Green is the middle argument of adjColor.
				stampFix.adjColor(dblBlue(sldBlue), newValue.doubleValue(), dblRed(sldRed));
				miniUpdate(stampFix.fixedImage3);
			}
		});
		sldBlue.setMajorTickUnit(10f);
		sldBlue.setMinorTickCount(0);
		sldBlue.setShowTickMarks(true);
		sldBlue.valueProperty().addListener(
		new ChangeListener<Number>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
			{
				stampFix.adjAll(dblContrast(sldContrast), dblBrightness(sldBrightness));
				// Blue is the first argument of adjColor.
				stampFix.adjColor(newValue.doubleValue(), dblGreen(sldGreen), dblRed(sldRed));
				miniUpdate(stampFix.fixedImage3);
			}
		});

		HBox hbSliders = new HBox();
		Label lblContrast = new Label("Contrast");
		Label lblBrightness = new Label("Brightness");
		Label lblRed = new Label("Red");
		Label lblGreen = new Label("Green");
		Label lblBlue = new Label("Blue");
		Pane sldSpacer1 = new Pane();
		sldSpacer1.setMinHeight(10);
		Pane sldSpacer2 = new Pane();
		sldSpacer2.setMinHeight(10);
		Pane sldSpacer3 = new Pane();
		sldSpacer3.setMinHeight(30);
		Pane sldSpacer4 = new Pane();
		sldSpacer4.setMinHeight(10);
		Pane sldSpacer5 = new Pane();
		sldSpacer5.setMinHeight(10);
		// Spacer heights group contrast and brightness, then a 30px gap before the three color
		// sliders.
		vbSliders.getChildren().addAll(sldSpacer1, lblContrast, sldContrast, sldSpacer2, lblBrightness, sldBrightness, sldSpacer3, lblRed, sldRed, sldSpacer4, lblGreen, sldGreen, sldSpacer5, lblBlue, sldBlue);
		vbSliders.setAlignment(Pos.TOP_CENTER);
		hbSliders.getChildren().add(vbSliders);
		hbSliders.setAlignment(Pos.CENTER);
		
		Button btnLoad = new Button("Load");
        // Opens a file, runs fix("L") and rebuilds the view; slider values are not reset here,
        // unlike Prev and Next.
        btnLoad.setOnAction(new EventHandler<ActionEvent>() 
		{
            @Override
		    public void handle(ActionEvent event) 
		    {

				final FileChooser fileChooser = new FileChooser();
		        fileChooser.setTitle("Load Image");
		        
		        // The combined filter comes first so it is the one selected when the dialog opens.
		        final FileChooser.ExtensionFilter extFilterALL = new FileChooser.ExtensionFilter("Image files", "*.jpg", "*.jpeg", "*.tif", "*.tiff", "*.png", "*.bmp");
		        final FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.jpg");
		        final FileChooser.ExtensionFilter extFilterJPEG = new FileChooser.ExtensionFilter("JPEG files (*.jpeg)", "*.jpeg");
		        final FileChooser.ExtensionFilter extFilterTIF = new FileChooser.ExtensionFilter("TIF files (*.tif)", "*.tif");
		        final FileChooser.ExtensionFilter extFilterTIFF = new FileChooser.ExtensionFilter("TIFF files (*.tiff)", "*.tiff");
		        final FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("PNG files (*.png)", "*.png");
		        final FileChooser.ExtensionFilter extFilterBMP = new FileChooser.ExtensionFilter("BMP files (*.bmp)", "*.bmp");
		        fileChooser.getExtensionFilters().addAll(extFilterALL, extFilterJPG, extFilterJPEG, extFilterTIF, extFilterTIFF, extFilterPNG, extFilterBMP);

				final LastFolder result = getLastFolder();
				final String strLastFolder = result.getPath();

				// Set initialDirectory to the Last opened folder
				if (os.toUpperCase().contains("WINDOWS")) 
				{
					// The stored folder is applied only on Windows, the only OS where it is also
					// updated after a dialog.
					final File fChooser = new File(strLastFolder);
					fileChooser.setInitialDirectory(fChooser);
				}
		        // Returns null when the dialog is cancelled, which skips all loading below.
		        File file = fileChooser.showOpenDialog(primaryStage);

		        if (file != null) 
		        {
		        	// Load Image
		            String fName = file.getName();
		            // The file name is passed separately from the absolute path.
		            stampFix.loadImage(file.getAbsolutePath(), fName);
		    	    
		            // Fix stamps
					try
					{
						// Any exception from fix or the layout rebuild is caught below and shown
						// as an alert; the last-folder update still runs afterward.
						stampFix.fix("L");
						// updateImage adds the toolbar, grid and bottom pane again, so the old
						// children are removed first.
						root.getChildren().clear();

						// The following are ONLY visible when multiple channels present
						if (stampFix.fixedImage.channels() > 1)
						{
							// Color controls depend on fixedImage's channel count as it is after
							// fix("L").
							lblRed.setVisible(true);
							sldRed.setVisible(true);
							lblGreen.setVisible(true);
							sldGreen.setVisible(true);
							lblBlue.setVisible(true);
							sldBlue.setVisible(true);
						} 
						else
						{
							lblRed.setVisible(false);
							sldRed.setVisible(false);
							lblGreen.setVisible(false);
							sldGreen.setVisible(false);
							lblBlue.setVisible(false);
							sldBlue.setVisible(false);
						}
						// The label text comes from strChannels at index intCount, so that list
						// must have an entry for the current count.
						updateImage(root, primaryStage, toolbar, crPane, stampFix.originalImage, stampFix.fixedImage, imgSpacer, lblCount, stampFix.intCount, adjCHBS, vbSliders, stampFix.strChannels.get(stampFix.intCount));

					}
					catch (Exception e) 
			    	{
						Alert alert = new Alert(Alert.AlertType.ERROR);
					    alert.setTitle("Image Processing");
					    alert.setHeaderText("ERROR!");
					    alert.setContentText("Error.");
					    alert.showAndWait();
			    	}
		            // Record last path used 
		    		if (os.toUpperCase().contains("WINDOWS")) 
					{
						// Keeps the parent folder with forward slashes, e.g. C:\Users\a\pic.png
						// becomes C:/Users/a/.
						String strFilepath = file.toString();
						strFilepath = strFilepath.substring(0, strFilepath.lastIndexOf(File.separator)) + "/";
						strFilepath = strFilepath.replace("\\", "/");
				        prefs.put("LASTFOLDER", strFilepath);
					}
		        }

		    }
        });
		ImageView imgLoad = new ImageView(new Image(Main.class.getResourceAsStream("/icon_load_256.png"))); 
		imgLoad.setFitHeight(30);
		imgLoad.setPreserveRatio(true);
		imgLoad.setSmooth(true);
		imgLoad.setCache(true); 
		Tooltip tpbtnLoad = new Tooltip();
		tpbtnLoad.setText("Load and process a single image.");
		btnLoad.setTooltip(tpbtnLoad);

		Button btnSave = new Button("Save");
        btnSave.setOnAction(new EventHandler<ActionEvent>() 
		{
            @Override
		    public void handle(ActionEvent event) 
		    {
				
				// Check image has been loaded before saving
				if (stampFix.fixedImage == null)
					return;
				// Reached only when fixedImage is set; the dialog offers the same formats as Load
				// but no combined filter.
				final FileChooser fileChooser = new FileChooser();
		        fileChooser.setTitle("Save Image");

		        final FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.jpg");
		        final FileChooser.ExtensionFilter extFilterJPEG = new FileChooser.ExtensionFilter("JPEG files (*.jpeg)", "*.jpeg");
		        final FileChooser.ExtensionFilter extFilterTIF = new FileChooser.ExtensionFilter("TIF files (*.tif)", "*.tif");
		        final FileChooser.ExtensionFilter extFilterTIFF = new FileChooser.ExtensionFilter("TIFF files (*.tiff)", "*.tiff");
		        final FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("PNG files (*.png)", "*.png");
		        final FileChooser.ExtensionFilter extFilterBMP = new FileChooser.ExtensionFilter("BMP files (*.bmp)", "*.bmp");
		        fileChooser.getExtensionFilters().addAll(extFilterJPG, extFilterJPEG, extFilterTIF, extFilterTIFF, extFilterPNG, extFilterBMP);

				LastFolder result = getLastFolder();
				String strLastFolder = result.getPath();

				// Set initialDirectory to the Last opened folder
				if (os.toUpperCase().contains("WINDOWS")) 
				{
					File fChooser = new File(strLastFolder);
					fileChooser.setInitialDirectory(fChooser);
				}
		        // Null on cancel; saveImage is then not called.
		        File file = fileChooser.showSaveDialog(primaryStage);

		        if (file != null) 
		        {
		        	// Save Image
		            stampFix.saveImage(file.getAbsolutePath());
		            
		            // Record last path used 
		    		if (os.toUpperCase().contains("WINDOWS")) 
					{
						// Same parent-folder trimming as in Load, so the next dialog opens where
						// this file was saved.
						String strFilepath = file.toString();
						strFilepath = strFilepath.substring(0, strFilepath.lastIndexOf(File.separator)) + "/";
						strFilepath = strFilepath.replace("\\", "/");
				        prefs.put("LASTFOLDER", strFilepath);
					}
		        }

		    }
        });
		ImageView imgSave = new ImageView(new Image(Main.class.getResourceAsStream("/icon_save_256.png"))); 
		imgSave.setFitHeight(30);
		imgSave.setPreserveRatio(true);
		imgSave.setSmooth(true);
		imgSave.setCache(true); 
		Tooltip tpbtnSave = new Tooltip();
		tpbtnSave.setText("Save image.");
		btnSave.setTooltip(tpbtnSave);
		
		Button btnPrev = new Button("Prev");
        btnPrev.setOnAction(new EventHandler<ActionEvent>() 
        {
			@Override
			public void handle(ActionEvent event) 
			{
				// "P" is passed to fix; the same reset and rebuild then follow as for Next.
				stampFix.fix("P");
				root.getChildren().clear();
				// setValue fires the slider listeners when a value differs, so adjAll, adjColor
				// and miniUpdate run on the new Mats before updateImage rebuilds the view.
				sldContrast.setValue(1);
				sldBrightness.setValue(0);
				if (stampFix.fixedImage.channels() > 1)
				{		
					sldRed.setValue(0);
					sldGreen.setValue(0);
					sldBlue.setValue(0);
					lblRed.setVisible(true);
					sldRed.setVisible(true);
					lblGreen.setVisible(true);
					sldGreen.setVisible(true);
					lblBlue.setVisible(true);
					sldBlue.setVisible(true);
				} 
				else
				{
					lblRed.setVisible(false);
					sldRed.setVisible(false);
					lblGreen.setVisible(false);
					sldGreen.setVisible(false);
					lblBlue.setVisible(false);
					sldBlue.setVisible(false);
				}	
				updateImage(root, primaryStage, toolbar, crPane,stampFix.originalImage,stampFix.fixedImage, imgSpacer, lblCount,stampFix.intCount, adjCHBS, vbSliders, stampFix.strChannels.get(stampFix.intCount));
			}
        });
		ImageView imgPrev = new ImageView(new Image(Main.class.getResourceAsStream("/icon_prev_256.png"))); 
		imgPrev.setFitHeight(30);
		imgPrev.setPreserveRatio(true);
		imgPrev.setSmooth(true);
		imgPrev.setCache(true); 
		
		Button btnNext = new Button("Next");
        btnNext.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				// Same steps as Prev with "N" passed to fix.
				stampFix.fix("N");
				root.getChildren().clear();
				sldContrast.setValue(1);
				sldBrightness.setValue(0);
				if (stampFix.fixedImage.channels() > 1)
				{
					sldRed.setValue(0);
					sldGreen.setValue(0);
					sldBlue.setValue(0);
					lblRed.setVisible(true);
					sldRed.setVisible(true);
					lblGreen.setVisible(true);
					sldGreen.setVisible(true);
					lblBlue.setVisible(true);
					sldBlue.setVisible(true);
					
				} 
				else
				{
					lblRed.setVisible(false);
					sldRed.setVisible(false);
					lblGreen.setVisible(false);
					sldGreen.setVisible(false);
					lblBlue.setVisible(false);
					sldBlue.setVisible(false);
				}	
				updateImage(root, primaryStage, toolbar, crPane,stampFix.originalImage,stampFix.fixedImage, imgSpacer, lblCount,stampFix.intCount, adjCHBS, vbSliders, stampFix.strChannels.get(stampFix.intCount));
			}
		});
		ImageView imgNext = new ImageView(new Image(Main.class.getResourceAsStream("/icon_next_256.png"))); 
		imgNext.setFitHeight(30);
		imgNext.setPreserveRatio(true);
		imgNext.setSmooth(true);
		imgNext.setCache(true); 

		Pane tb1Spacer = new Pane();
        HBox.setHgrow(tb1Spacer, Priority.ALWAYS);

		Pane tb2Spacer = new Pane();
        HBox.setHgrow(tb2Spacer, Priority.ALWAYS);

        // Button order in the top bar: Load, Save, Prev, Next.
        toolbar.getItems().addAll(btnLoad, btnSave, btnPrev, btnNext);

        btnLoad.setGraphic(imgLoad);
        btnSave.setGraphic(imgSave);
        btnPrev.setGraphic(imgPrev);
        btnNext.setGraphic(imgNext);


		Pane tbISpacer = new Pane();
        HBox.setHgrow(tbISpacer, Priority.SOMETIMES);
        Pane tbISpacer2 = new Pane();
        HBox.setHgrow(tbISpacer2, Priority.SOMETIMES);
        Pane tbMSpacer = new Pane();
        HBox.setHgrow(tbMSpacer, Priority.ALWAYS);


		HBox hbCR = new HBox();
        HBox.setHgrow(hbCR, Priority.ALWAYS);
        hbCR.getChildren().addAll(lblCredits);

        // The two growing spacers push lblCount to the right edge and keep the version label at
        // the left.
        toolbarCR.getItems().addAll(lblVersion, tbCRSpacer1, tbCRSpacer2, lblCount);

        toolbarCR.setMinHeight(38);
        // The credits label is drawn centered on top of the bottom toolbar.
        crPane.getChildren().addAll(toolbarCR, lblCredits);
		crPane.setAlignment(Pos.CENTER);

		HBox hbSpacer = new HBox();
		bPane.setCenter(imgSpacer);
		bPane.setBottom(crPane);
        // Startup layout: toolbar, empty spacer box, then the border pane with the placeholder and
        // bottom bar; updateImage replaces all of these.
        root.getChildren().add(toolbar);
		root.getChildren().add(hbSpacer);
        root.getChildren().add(bPane);

        primaryStage.setScene(scene);
		// Fits the stage to the scene after the fixed 810x500 size set above.
		primaryStage.sizeToScene();
		primaryStage.show();
    }

	/**
	 * Convert a Mat to Image and update root Node with original and fixed Image.
	 */
	public void updateImage(VBox root, Stage stage, ToolBar toolbar, StackPane crPane, Mat originalMat, Mat fixedMat, ImageView imgSpacer, Label lblCount, Integer intCount, ColorAdjust adjCHBS, VBox vbSliders, String strCh)
	{
		// Builds a new grid each call and re-adds the shared toolbar and bottom pane to root,
		// which the callers clear beforehand.
		GridPane gridPane = new GridPane();
		HBox originalBox = new HBox();
		HBox fixedBox = new HBox();
		ScrollPane fixedBoxscr = new ScrollPane();
		ImageView originalImageView = new ImageView();

		// Shows the channel text and a 1-based count, e.g. strCh "Red" with intCount 0 gives "Red
		// [1]".
		lblCount.setText(strCh + "   [" + String.valueOf(intCount + 1) + "]");
		root.getChildren().add(toolbar);
		gridPane.setPadding(new Insets(1));
		gridPane.setHgap(1);
		gridPane.setVgap(1);
		gridPane.setMaxHeight(500);
		root.getChildren().add(gridPane);
		root.getChildren().add(crPane);
		// One buffer is reused for both encodes; each imencode replaces its contents.
		final MatOfByte byteMat = new MatOfByte();
		// Set default values
		double dblFixedW = 425;
		// Used only if neither Mat is decoded below.
		double dblFixedH = 300.5;
		double dblOriginalW = 425;
		double dblOriginalH = 300.5;

		// With only fixedMat present the original view is dropped and its size set to 0; with
		// fixedMat missing both views become the placeholder.
		if (originalMat == null || fixedMat == null)
		{

			if (originalMat == null && fixedMat != null)
			{
				Imgcodecs.imencode(".bmp", fixedMat, byteMat);
				final Image fixedImage = new Image(new ByteArrayInputStream(byteMat.toArray()));
				fixedImageView.setImage(fixedImage);
				dblFixedW = fixedImage.getWidth();
				dblFixedH = fixedImage.getHeight();
				originalImageView = null;
				dblOriginalW = 0;
				dblOriginalH = 0;
			}
			else
			{
				originalImageView = imgSpacer;
				// This replaces the shared field, so later miniUpdate calls draw into the
				// placeholder view.
				fixedImageView = imgSpacer;
			}

		}
		else
		{

			// Mats are encoded as BMP bytes because a JavaFX Image is built from an encoded
			// stream, not from raw pixel data.
			Imgcodecs.imencode(".bmp", originalMat, byteMat);
			final Image originalImage = new Image(new ByteArrayInputStream(byteMat.toArray()));
			originalImageView.setImage(originalImage);
			// The fixed Image goes into the shared view, which miniUpdate keeps updating until the
			// next rebuild.
			Imgcodecs.imencode(".bmp", fixedMat, byteMat);
			final Image fixedImage = new Image(new ByteArrayInputStream(byteMat.toArray()));
			fixedImageView.setImage(fixedImage);
			dblFixedW = fixedImage.getWidth();
			dblFixedH = fixedImage.getHeight();
			dblOriginalW = originalImage.getWidth();
			dblOriginalH = originalImage.getHeight();
		}

		// Scale images in relation to maximum 1200px viewing area and ratio of H/W
		final double dblFixedR = dblFixedW / dblFixedH;
		// Width each image would have at 500px height, e.g. 1000x500 gives ratio 2 and width 1000.
		final double tmpFW = (dblFixedR * 500);
		final double dblOriginalR = dblOriginalW/dblOriginalH;
		final double tmpOW = (dblOriginalR * 500);
		// Two such images give 2000, over 1200, so the fixed view fits to 500 / 2 = 250px and the
		// original view matches its height; otherwise both fit to 500px.
		if ((tmpFW + tmpOW) > 1200)
		{
			fixedImageView.setFitHeight(500 / dblFixedR);
			double boundHeight = fixedImageView.getBoundsInParent().getHeight();
			// The original view takes the fixed view's height as read from its bounds after
			// setFitHeight, so the two rows line up.
			originalImageView.setFitHeight(boundHeight);
			originalImageView.setPreserveRatio(true);
			fixedImageView.setPreserveRatio(true);
		} else
		{
			originalImageView.setFitHeight(500);
			fixedImageView.setFitHeight(500);
			originalImageView.setPreserveRatio(true);
			fixedImageView.setPreserveRatio(true);
		}

		// The same fixedImageView node is placed in a new HBox on each rebuild.
		originalBox.getChildren().add(originalImageView);
		fixedBox.getChildren().add(fixedImageView);
		fixedBoxscr.setContent(fixedBox);
		fixedBoxscr.setMaxWidth(810);
		fixedBoxscr.setMaxHeight(500);
		fixedBoxscr.setMinViewportWidth(fixedBox.getWidth()+5);
		fixedBoxscr.setMinViewportHeight(fixedBox.getHeight()+5);
		gridPane.add(originalBox, 0, 0);
		gridPane.add(fixedBox, 1, 0);
		// Grid columns: original at 0, fixed at 1, sliders at 2.
		gridPane.add(vbSliders, 2,0);
	
		// Resizes the stage to the new grid, since its content width depends on the image ratios.
		stage.sizeToScene();
		

		// Set PMGS icon
		stage.getIcons().add(new Image(Main.class.getResourceAsStream("/pmgs_icon_mi_256.png"))); 
	}
    
    /**
     * Immutable holder for one path string, returned by getLastFolder.
     */
    final class LastFolder
    {
        private final String strPath;

        public LastFolder(String strPath) 
        {
            this.strPath = strPath;
        }

        public String getPath() 
        {
            return this.strPath;
        }
    }

	/**
	 * Passes last known path.
	 */
	public LastFolder getLastFolder()
    {
		// Empty string if LASTFOLDER was never stored; start seeds it on first run.
		return new LastFolder(prefs.get("LASTFOLDER", ""));
    }
	
	/**
	 * Encodes the Mat and replaces only the image in fixedImageView; the fit height and ratio set
	 * by the last updateImage stay in effect.
	 */
	public void miniUpdate(Mat alteredMat)
	{
		// Uses a fresh buffer on each call, so it does not share state with updateImage.
		final MatOfByte byteMat = new MatOfByte();
		Imgcodecs.imencode(".bmp", alteredMat, byteMat);
		final Image fixedImage = new Image(new ByteArrayInputStream(byteMat.toArray()));
		fixedImageView.setImage(fixedImage);
	}

	/**
	 * Gets Contrast value and returns a double.
	 */
	public double dblContrast(Slider sldContrast)
	{
		// Value in 0 to 3, passed to adjAll as contrast.
		return sldContrast.getValue();
	}

	public double dblBrightness(Slider sldBrightness)
	{
		// Value in -100 to 100, passed to adjAll as brightness.
		return sldBrightness.getValue();
	}

	public double dblRed(Slider sldRed)
	{
		// Last argument of adjColor.
		return sldRed.getValue();
	}

	public double dblGreen(Slider sldGreen)
	{
		// Middle argument of adjColor.
		return sldGreen.getValue();
	}

	public double dblBlue(Slider sldBlue)
	{
		// First argument of adjColor.
		return sldBlue.getValue();
	}

    public static void main(String[] args) 
    {
		// Starts the JavaFX runtime, which creates this Application and calls start.
		launch(args);
    }
}
