/*
 * Loads one image, derives from it an ordered list of 51 views, and steps a shared cursor through
 * that list. The views are the image itself, its three planes alone and tinted, grayscale, HSV,
 * Lab, packed 555/565, HLS, YCrCb and YUV planes, and six binary thresholds. Call loadImage first,
 * then fix to pick a view, which fix stores in fixedImage and fixedImage2. adjAll rescales
 * fixedImage into fixedImage2, adjColor adds per-channel offsets to fixedImage2, and saveImage
 * writes whatever fixedImage2 holds, so the last adjustment applied is the one saved.
 */
import static org.opencv.core.Core.merge;
import static org.opencv.core.Core.split;
import static org.opencv.imgcodecs.Imgcodecs.imread;
import static org.opencv.imgcodecs.Imgcodecs.imwrite;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2BGR555;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2BGR565;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2GRAY;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2HLS;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2HSV;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2Lab;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2XYZ;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2YCrCb;
import static org.opencv.imgproc.Imgproc.COLOR_BGR2YUV;
import static org.opencv.imgproc.Imgproc.cvtColor;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class StampFix {
	
	/**
	 * Source image read by loadImage; every view that fix builds is derived from it on each call.
	 */
	public Mat originalImage;
	/**
	 * fixedImage is the view last picked by fix and the base for adjAll; fixedImage2 is the
	 * working result that adjColor builds on and saveImage writes; fixedImage3 mirrors the last
	 * adjColor result.
	 */
	public Mat fixedImage,fixedImage2,fixedImage3;
	/**
	 * Cursor into the view list built by fix; the stepping in fix keeps it within 0..n-1 for a
	 * list of n views, and loadImage resets it to 0.
	 */
	public int intCount;
	public Mat revMat;
	
	/**
	 * Labels appended by fix in the same order as its views, so label i names view i; each call
	 * appends the same 51 labels again in the same order, so the first 51 keep matching.
	 */
	public List<String> strChannels = new ArrayList<String>();
	
	public StampFix() {
		originalImage = new Mat();
	}
	
	/**
	 * Replaces the source and rewinds the cursor, so a following fix call with a direction other
	 * than N or P returns the unaltered image at index 0.
	 */
	public void loadImage(String filename,String fName) {
		originalImage = imread(filename);
		intCount = 0;
	}
	
	/**
	 * imwrite chooses the file format from the extension of filename.
	 */
	public void saveImage(String filename) {
		imwrite(filename, fixedImage2);
	}
	
	/**
	 * Rebuilds every view from originalImage on each call, then moves the cursor: N steps forward,
	 * P steps back, and any other value, null included, keeps the current index.
	 */
	public Mat fix(String strDir) {
		//Init Color Schemes
		Mat imageRGB = originalImage.clone(); //Original Mat
		// Each clone serves only as a destination; cvtColor reallocates it to the converted type,
		// for example one channel for GRAY or two for BGR555/565.
		Mat imageHSV = originalImage.clone(); //HSV N=40 Individual H and S in Grayscale
		// For 8-bit input OpenCV stores hue as 0..179 so it fits in a byte, while S and V span
		// 0..255.
		cvtColor(imageRGB, imageHSV, COLOR_BGR2HSV);
		Mat imageLab = originalImage.clone(); //LAB N=44 Individual L and Grayscale A, B
		// For 8-bit input L is scaled to 0..255 and a and b are shifted by 128 so they fit
		// unsigned bytes.
		cvtColor(imageRGB, imageLab, COLOR_BGR2Lab); 
		Mat imageBGR555 = originalImage.clone(); // BGR555 N=22 each channel Grayscale
		// Packs each pixel into 16 bits held in two 8-bit channels, so the later split yields two
		// planes, not three.
		cvtColor(imageRGB, imageBGR555, COLOR_BGR2BGR555);
		Mat imageBGR565 = originalImage.clone(); // BGR565 N=12 each channel Grayscale
		cvtColor(imageRGB, imageBGR565, COLOR_BGR2BGR565);
		Mat imageGRAY = originalImage.clone(); // GRAY N=6 each channel Grayscale
		cvtColor(imageRGB, imageGRAY, COLOR_BGR2GRAY);
		Mat imageHLS = originalImage.clone(); // HLS N=52 each channel Grayscale
		cvtColor(imageRGB, imageHLS, COLOR_BGR2HLS);
		Mat imageXYZ = originalImage.clone(); // XYZ N=32 each channel Grayscale
		cvtColor(imageRGB, imageXYZ, COLOR_BGR2XYZ);
		Mat imageYCrCb = originalImage.clone(); // YCrCb N=36 each channel Grayscale
		cvtColor(imageRGB, imageYCrCb, COLOR_BGR2YCrCb);
		Mat imageYUV = originalImage.clone(); // YUV N=82 each channel Grayscale
		cvtColor(imageRGB, imageYUV, COLOR_BGR2YUV);
		//Init Threshold Schemes
		Mat imageNeg75 = new Mat(); //Negative Threshold 75
		// Thresholding the 3-channel image works per channel: at 75, a channel value of 90 becomes
		// 0 here and 255 in imagePos75, while 60 becomes 255 here and 0 there; a value equal to
		// the threshold counts as not above it.
		Imgproc.threshold(imageRGB,imageNeg75,75,255,Imgproc.THRESH_BINARY_INV);
		Mat imageNeg100 = new Mat(); //Negative Threshold 100
		Imgproc.threshold(imageRGB,imageNeg100,100,255,Imgproc.THRESH_BINARY_INV);
		Mat imageNeg125 = new Mat(); //Negative Threshold 125
		Imgproc.threshold(imageRGB,imageNeg125,125,255,Imgproc.THRESH_BINARY_INV);
		Mat imagePos75 = new Mat(); //Positive Threshold 75
		Imgproc.threshold(imageRGB,imagePos75,75,255,Imgproc.THRESH_BINARY);
		Mat imagePos100 = new Mat(); //Positive Threshold 100
		// At 100 the same value 90 falls below the threshold, so it is 0 in imagePos100 and 255 in
		// imageNeg100.
		Imgproc.threshold(imageRGB,imagePos100,100,255,Imgproc.THRESH_BINARY);
		Mat imagePos125 = new Mat(); //Positive Threshold 125
		Imgproc.threshold(imageRGB,imagePos125,125,255,Imgproc.THRESH_BINARY);
		//Create Individual Images from Channels
		List<Mat> ChannelsRGB = new ArrayList<Mat>(); // RGB
		// imread loads colour images in BGR order, so plane 0 is blue, 1 green and 2 red, which
		// the labels below follow.
		split(imageRGB, ChannelsRGB);
		// Shared zero plane used as filler in every merge below; it must match the source size and
		// 8-bit depth for merge to accept it, and one Mat serves all merges because merge only
		// reads its inputs.
		Mat empty = Mat.zeros(imageRGB.rows(), imageRGB.cols(), CvType.CV_8UC1);
		List<Mat> ChannelsRGBBlue = new ArrayList<Mat>(); //Blue
		Mat ChannelsRGBBlueOut = new Mat();
		ChannelsRGBBlue.add(ChannelsRGB.get(0)); 
		ChannelsRGBBlue.add(empty);
		ChannelsRGBBlue.add(empty); 
		// The plane at position 0 shows as blue in a BGR viewer; the same data placed at position
		// 1 or 2 below shows as green or red.
		merge(ChannelsRGBBlue,ChannelsRGBBlueOut);
		List<Mat> ChannelsRGBGreen = new ArrayList<Mat>(); // Green
		Mat ChannelsRGBGreenOut = new Mat();
		ChannelsRGBGreen.add(empty);
		ChannelsRGBGreen.add(ChannelsRGB.get(1));
		ChannelsRGBGreen.add(empty); 
		merge(ChannelsRGBGreen,ChannelsRGBGreenOut);
		List<Mat> ChannelsRGBRed = new ArrayList<Mat>(); // Red
		Mat ChannelsRGBRedOut = new Mat();
		ChannelsRGBRed.add(empty);
		ChannelsRGBRed.add(empty);
		ChannelsRGBRed.add(ChannelsRGB.get(2));
		merge(ChannelsRGBRed,ChannelsRGBRedOut);
		List<Mat> ChannelsHSV = new ArrayList<Mat>(); // HSV
		split(imageHSV, ChannelsHSV);
		List<Mat> ChannelsHSVHB = new ArrayList<Mat>(); // HSV Hue Blue
		Mat ChannelsHSVHOutB = new Mat();
		ChannelsHSVHB.add(ChannelsHSV.get(0)); 
		ChannelsHSVHB.add(empty);
		ChannelsHSVHB.add(empty);
		// Each single plane, here hue, is tinted the same way, so a hue of 179 appears as the
		// brightest blue this view can show.
		merge(ChannelsHSVHB,ChannelsHSVHOutB);
		List<Mat> ChannelsHSVHG = new ArrayList<Mat>(); // HSV Hue Green
		Mat ChannelsHSVHOutG = new Mat();
		ChannelsHSVHG.add(empty);
		ChannelsHSVHG.add(ChannelsHSV.get(0)); 
		ChannelsHSVHG.add(empty);
		merge(ChannelsHSVHG,ChannelsHSVHOutG);
		List<Mat> ChannelsHSVHR = new ArrayList<Mat>(); // HSV Hue Red
		Mat ChannelsHSVHOutR = new Mat();
		ChannelsHSVHR.add(empty);
		ChannelsHSVHR.add(empty);
		ChannelsHSVHR.add(ChannelsHSV.get(0));
		merge(ChannelsHSVHR,ChannelsHSVHOutR);
		List<Mat> ChannelsHSVSB = new ArrayList<Mat>(); // HSV Sat Blue
		Mat ChannelsHSVSOutB = new Mat();
		ChannelsHSVSB.add(ChannelsHSV.get(1)); 
		ChannelsHSVSB.add(empty);
		ChannelsHSVSB.add(empty); 
		merge(ChannelsHSVSB,ChannelsHSVSOutB);
		List<Mat> ChannelsHSVSG = new ArrayList<Mat>(); // HSV Sat Green
		Mat ChannelsHSVSOutG = new Mat();
		ChannelsHSVSG.add(empty);
		ChannelsHSVSG.add(ChannelsHSV.get(1));
		ChannelsHSVSG.add(empty); 
		merge(ChannelsHSVSG,ChannelsHSVSOutG);
		List<Mat> ChannelsHSVSR = new ArrayList<Mat>(); // HSV Sat Red
		Mat ChannelsHSVSOutR = new Mat();
		ChannelsHSVSR.add(empty);
		ChannelsHSVSR.add(empty);
		ChannelsHSVSR.add(ChannelsHSV.get(1)); 
		merge(ChannelsHSVSR,ChannelsHSVSOutR);
		List<Mat> ChannelsHSVVB = new ArrayList<Mat>(); // HSV Val Blue
		Mat ChannelsHSVVOutB = new Mat();
		ChannelsHSVVB.add(ChannelsHSV.get(2)); 
		ChannelsHSVVB.add(empty);
		ChannelsHSVVB.add(empty);
		merge(ChannelsHSVVB,ChannelsHSVVOutB);
		List<Mat> ChannelsHSVVG = new ArrayList<Mat>(); // HSV Val Green
		Mat ChannelsHSVVOutG = new Mat();
		ChannelsHSVVG.add(empty);
		ChannelsHSVVG.add(ChannelsHSV.get(2)); 
		ChannelsHSVVG.add(empty);
		merge(ChannelsHSVVG,ChannelsHSVVOutG);
		List<Mat> ChannelsHSVVR = new ArrayList<Mat>(); // HSV Val Red
		Mat ChannelsHSVVOutR = new Mat();
		ChannelsHSVVR.add(empty);
		ChannelsHSVVR.add(empty);
		ChannelsHSVVR.add(ChannelsHSV.get(2)); 
		merge(ChannelsHSVVR,ChannelsHSVVOutR);
		List<Mat> ChannelsLab = new ArrayList<Mat>(); // Lab
		split(imageLab, ChannelsLab);
		List<Mat> ChannelsLabLB = new ArrayList<Mat>(); // Lab Light Blue
		Mat ChannelsLabLBOut = new Mat();
		ChannelsLabLB.add(ChannelsLab.get(0)); 
		ChannelsLabLB.add(empty);
		ChannelsLabLB.add(empty);
		merge(ChannelsLabLB,ChannelsLabLBOut);
		List<Mat> ChannelsLabLG = new ArrayList<Mat>(); // Lab Light Green
		Mat ChannelsLabLGOut = new Mat();
		ChannelsLabLG.add(empty);
		ChannelsLabLG.add(ChannelsLab.get(0)); 
		ChannelsLabLG.add(empty);
		merge(ChannelsLabLG,ChannelsLabLGOut);
		List<Mat> ChannelsLabLR = new ArrayList<Mat>(); // Lab Light Red
		Mat ChannelsLabLROut = new Mat();
		ChannelsLabLR.add(empty);
		ChannelsLabLR.add(empty);
		ChannelsLabLR.add(ChannelsLab.get(0));
		merge(ChannelsLabLR,ChannelsLabLROut);
		List<Mat> ChannelsLabaB = new ArrayList<Mat>(); // Lab a Blue
		Mat ChannelsLabaBOut = new Mat();
		ChannelsLabaB.add(ChannelsLab.get(1)); 
		ChannelsLabaB.add(empty);
		ChannelsLabaB.add(empty);
		merge(ChannelsLabaB,ChannelsLabaBOut);
		List<Mat> ChannelsLabaG = new ArrayList<Mat>(); // Lab a Green
		Mat ChannelsLabaGOut = new Mat();
		ChannelsLabaG.add(empty);
		ChannelsLabaG.add(ChannelsLab.get(1));
		ChannelsLabaG.add(empty);
		merge(ChannelsLabaG,ChannelsLabaGOut);
		List<Mat> ChannelsLabaR = new ArrayList<Mat>(); // Lab a Red
		Mat ChannelsLabaROut = new Mat();
		ChannelsLabaR.add(empty);
		ChannelsLabaR.add(empty);
		ChannelsLabaR.add(ChannelsLab.get(1));
		merge(ChannelsLabaR,ChannelsLabaROut);
		List<Mat> ChannelsLabbB = new ArrayList<Mat>(); // Lab b Blue
		Mat ChannelsLabbBOut = new Mat();
		ChannelsLabbB.add(ChannelsLab.get(2)); 
		ChannelsLabbB.add(empty);
		ChannelsLabbB.add(empty);
		merge(ChannelsLabbB,ChannelsLabbBOut);
		List<Mat> ChannelsLabbG = new ArrayList<Mat>(); // Lab b Green
		Mat ChannelsLabbGOut = new Mat();
		ChannelsLabbG.add(empty);
		ChannelsLabbG.add(ChannelsLab.get(2)); 
		ChannelsLabbG.add(empty);
		merge(ChannelsLabbG,ChannelsLabbGOut);
		List<Mat> ChannelsLabbR = new ArrayList<Mat>(); // Lab b Red
		Mat ChannelsLabbROut = new Mat();
		ChannelsLabbR.add(empty);
		ChannelsLabbR.add(empty);
		ChannelsLabbR.add(ChannelsLab.get(2)); 
		merge(ChannelsLabbR,ChannelsLabbROut);
		List<Mat> ChannelsBGR555 = new ArrayList<Mat>(); // BGR555
		// Only two planes come out, which is why two BGR555 labels follow below.
		split(imageBGR555, ChannelsBGR555);
		List<Mat> ChannelsBGR565 = new ArrayList<Mat>(); // BGR565
		split(imageBGR565, ChannelsBGR565);
		List<Mat> ChannelsGRAY = new ArrayList<Mat>(); // GRAY
		// GRAY has one channel, so this list holds one Mat and adds one view.
		split(imageGRAY, ChannelsGRAY);
		List<Mat> ChannelsHLS = new ArrayList<Mat>(); // HLS
		split(imageHLS, ChannelsHLS);
		List<Mat> ChannelsYCrCb = new ArrayList<Mat>(); // YCrCb
		split(imageYCrCb, ChannelsYCrCb);
		List<Mat> ChannelsYCrCbY = new ArrayList<Mat>(); // YCrCb Y
		Mat ChannelsYCrCbYOut = new Mat();
		ChannelsYCrCbY.add(ChannelsYCrCb.get(0)); 
		ChannelsYCrCbY.add(empty);
		ChannelsYCrCbY.add(empty);
		merge(ChannelsYCrCbY,ChannelsYCrCbYOut);
		List<Mat> ChannelsYCrCbCr = new ArrayList<Mat>(); // YCrCb Cr
		Mat ChannelsYCrCbCrOut = new Mat();
		ChannelsYCrCbCr.add(empty);
		ChannelsYCrCbCr.add(ChannelsYCrCb.get(1)); 
		ChannelsYCrCbCr.add(empty);
		merge(ChannelsYCrCbCr,ChannelsYCrCbCrOut);
		List<Mat> ChannelsYCrCbCb = new ArrayList<Mat>(); // YCrCb Cb
		Mat ChannelsYCrCbCbOut = new Mat();
		ChannelsYCrCbCb.add(empty);
		ChannelsYCrCbCb.add(empty); 
		ChannelsYCrCbCb.add(ChannelsYCrCb.get(2));
		merge(ChannelsYCrCbCb,ChannelsYCrCbCbOut);
		List<Mat> ChannelsYUV = new ArrayList<Mat>(); // YUV
		split(imageYUV, ChannelsYUV);
		List<Mat> ChannelsYUVY = new ArrayList<Mat>(); // YUV Y
		Mat ChannelsYUVYOut = new Mat();
		ChannelsYUVY.add(ChannelsYUV.get(0)); 
		ChannelsYUVY.add(empty);
		ChannelsYUVY.add(empty);
		merge(ChannelsYUVY,ChannelsYUVYOut);
		List<Mat> ChannelsYUVU = new ArrayList<Mat>(); // YUV U
		Mat ChannelsYUVUOut = new Mat();
		ChannelsYUVU.add(empty);
		ChannelsYUVU.add(ChannelsYUV.get(1)); 
		ChannelsYUVU.add(empty);
		merge(ChannelsYUVU,ChannelsYUVUOut);
		List<Mat> ChannelsYUVV = new ArrayList<Mat>(); // YUV V
		Mat ChannelsYUVVOut = new Mat();
		ChannelsYUVV.add(empty);
		ChannelsYUVV.add(empty);
		ChannelsYUVV.add(ChannelsYUV.get(2)); 
		merge(ChannelsYUVV,ChannelsYUVVOut);
		//Create MAT Array List for Enumeration
		List<Mat> Channels = new ArrayList<Mat>();
		// Index 0 is the clone of the source, so cursor value 0 shows the unaltered picture.
		Channels.add(imageRGB); //Add Original Image as Zero
		
		strChannels.add("RGB - All Channels");
		
		// addAll appends planes in split order, so the three labels that follow must keep the same
		// B, G, R order; any change to either list has to be mirrored in the other.
		Channels.addAll(ChannelsRGB); //Add Channels in order
		
		strChannels.add("RGB - Blue Channel (Grayscale)");
		strChannels.add("RGB - Green Channel (Grayscale)");
		strChannels.add("RGB - Red Channel (Grayscale)");
		
		Channels.add(ChannelsRGBBlueOut); //Add RGB Channels as Colors
		
		strChannels.add("RGB - Blue Channel");
		
		Channels.add(ChannelsRGBGreenOut);
		
		strChannels.add("RGB - Green Channel");
		
		Channels.add(ChannelsRGBRedOut);
		
		strChannels.add("RGB - Red Channel");
		
		// The grayscale view sits at index 7, after the original, three planes and three tinted
		// views.
		Channels.addAll(ChannelsGRAY); //Add GRAY
		
		strChannels.add("Grayscale");
		
		Channels.addAll(ChannelsHSV);
		
		strChannels.add("HSV - Hue Channel (Grayscale)");
		strChannels.add("HSV - Saturation Channel (Grayscale)");
		strChannels.add("HSV - Value Channel (Grayscale)");
		
		Channels.add(ChannelsHSVHOutB);
		
		strChannels.add("HSV - Hue Channel (Blue Added)");
		
		Channels.add(ChannelsHSVHOutG);
		
		strChannels.add("HSV - Hue Channel (Green Added)");
		
		Channels.add(ChannelsHSVHOutR);
		
		strChannels.add("HSV - Hue Channel (Red Added)");
		
		Channels.add(ChannelsHSVSOutB);
		
		strChannels.add("HSV - Saturation Channel (Blue Added)");
		
		Channels.add(ChannelsHSVSOutG);
		
		strChannels.add("HSV - Saturation Channel (Green Added)");
		
		Channels.add(ChannelsHSVSOutR);
		
		strChannels.add("HSV - Saturation Channel (Red Added)");

		Channels.add(ChannelsHSVVOutB);
		
		strChannels.add("HSV - Value Channel (Blue Added)");
		
		Channels.add(ChannelsHSVVOutG);
		
		strChannels.add("HSV - Value Channel (Green Added)");
		
		Channels.add(ChannelsHSVVOutR);
		
		strChannels.add("HSV - Value Channel (Red Added)");

		Channels.addAll(ChannelsLab);
		
		strChannels.add("Lab - Lightness Channel (Grayscale)");
		strChannels.add("Lab - a Channel (Grayscale)");
		strChannels.add("Lab - b Channel (Grayscale)");
		
		Channels.add(ChannelsLabLBOut);
		
		strChannels.add("Lab - Lightness Channel (Blue Added)");
		
		Channels.add(ChannelsLabLGOut);
		
		strChannels.add("Lab - Lightness Channel (Green Added)");
		
		Channels.add(ChannelsLabLROut);
		
		strChannels.add("Lab - Lightness Channel (Red Added)");

		Channels.add(ChannelsLabaBOut);
		
		strChannels.add("Lab - a Channel (Blue Added)");
		
		Channels.add(ChannelsLabaGOut);
		
		strChannels.add("Lab - a Channel (Green Added)");
		
		Channels.add(ChannelsLabaROut);
		
		strChannels.add("Lab - a Channel (Red Added)");

		Channels.add(ChannelsLabbBOut);
		
		strChannels.add("Lab - b Channel (Blue Added)");
		
		Channels.add(ChannelsLabbGOut);
		
		strChannels.add("Lab - b Channel (Green Added)");
		
		Channels.add(ChannelsLabbROut);
		
		strChannels.add("Lab - b Channel (Red Added)");

		// Indices 32 and 33 hold the two BGR555 planes, 34 and 35 the BGR565 planes; HLS, YCrCb
		// and YUV then fill 36 through 44.
		Channels.addAll(ChannelsBGR555);
		
		strChannels.add("BGR555 - Blue Channel (Grayscale)");
		strChannels.add("BGR555 - Green Channel (Grayscale)");
		
		Channels.addAll(ChannelsBGR565);
		
		strChannels.add("BGR565 - Blue Channel (Grayscale)");
		strChannels.add("BGR565 - Green Channel (Grayscale)");

		Channels.addAll(ChannelsHLS);
		
		strChannels.add("HLS - Hue Channel (Grayscale)");
		strChannels.add("HLS - Luminosity Channel (Grayscale)");
		strChannels.add("HLS - Saturation Channel (Grayscale)");
		
		Channels.addAll(ChannelsYCrCb);
		
		strChannels.add("YCrCb - Lume Channel (Grayscale)");
		strChannels.add("YCrCr - Red-diff Channel (Grayscale)");
		strChannels.add("YCrCb - Blue-diff Channel (Grayscale)");

		Channels.addAll(ChannelsYUV); //Add YUV Channels as Grayscale
		
		strChannels.add("YUV - Y Channel (Grayscale)");
		strChannels.add("YUV - U Channel (Grayscale)");
		strChannels.add("YUV - V Channel (Grayscale)");
		
		// The six threshold views close the list at indices 45 through 50; each is a 3-channel
		// image whose values are only 0 or 255.
		Channels.add(imageNeg75);
		
		strChannels.add("Negative 75 Threshold");

		Channels.add(imageNeg100);
		
		strChannels.add("Negative 100 Threshold");
		
		Channels.add(imageNeg125);
		
		strChannels.add("Negative 125 Threshold");

		Channels.add(imagePos75);
		
		strChannels.add("Positive 75 Threshold");

		Channels.add(imagePos100);
		
		strChannels.add("Positive 100 Threshold");

		Channels.add(imagePos125);
		
		strChannels.add("Positive 125 Threshold");
		
		//Run through list and output image
		int intChannels = Channels.size();
		// Wraps at the end: with 51 views, index 50 plus N gives 0, and index 20 plus N gives 21.
		if ("N".equals(strDir)) {
			if (intCount == intChannels-1) {
				intCount = 0;
			} else {
				intCount = intCount + 1;
			}
		} else if ("P".equals(strDir)) {
			// Wraps at the start: index 0 plus P gives 50, the last of 51 views.
			if (intCount == 0) {
				intCount = intChannels-1;
			} else {
				intCount = intCount - 1;
			}
		}
		// fixedImage, fixedImage2 and the return value are the same Mat; later adjustments assign
		// new Mats to fixedImage2 instead of changing this one, so fixedImage stays the unadjusted
		// view.
		fixedImage = Channels.get(intCount);
		fixedImage2 = Channels.get(intCount);
		return Channels.get(intCount);
	}
	
	/**
	 * Computes fixedImage * adjContrast + adjBrightness per element into fixedImage2, replacing
	 * any earlier adjColor result. Because it always starts from fixedImage, repeated calls don't
	 * compound: contrast 1.5 and brightness 10 turn 100 into 160 each time. A prior fix call is
	 * needed, since fixedImage is null until then.
	 */
	public Mat adjAll(double adjContrast, double adjBrightness) {
		Mat cImage1 = new Mat();
		
		// rtype -1 keeps the source type, so 8-bit results saturate: 200 with contrast 1.5 and
		// brightness 10 gives 310, stored as 255.
		fixedImage.convertTo(cImage1, -1, adjContrast, adjBrightness);
		fixedImage2 = cImage1.clone();
				
		return fixedImage2;
	}
	
	/**
	 * Adds the three offsets to channels 0, 1 and 2 of a copy of fixedImage2 and makes that copy
	 * the new fixedImage2 and fixedImage3. Starting from fixedImage2 rather than fixedImage, each
	 * call builds on the previous adjAll or adjColor result: a blue offset of 10 applied twice
	 * raises 120 to 140.
	 */
	public Mat adjColor(double adjBlue, double adjGreen, double adjRed) {
		Mat mat = fixedImage2.clone();
		
		int rows = mat.rows();
		int cols = mat.cols();
		
		for (int y = 0; y  < rows; y++) {
			for (int x = 0; x < cols; x++) {
				// orig holds one value per channel, so the pixel needs at least three channels, as
				// the original, tinted and threshold views have.
				double[] orig = mat.get(y, x);
				double rev0 = orig[0]+adjBlue;
				double rev1 = orig[1]+adjGreen;
				double rev2 = orig[2]+adjRed;
				// Writing into the copy leaves the current fixedImage2 untouched until the loop
				// has finished.
				mat.put(y, x, new double[] {rev0,rev1,rev2});
			}
		}
				
		// Both fields then refer to this one Mat.
		fixedImage2 = fixedImage3 = mat;
		
		return fixedImage3;
	}

}
