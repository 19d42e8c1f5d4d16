/*
 * Tests StampFix by writing small OpenCV images into a JUnit temporary directory, loading them
 * with loadImage followed by fix("L"), and checking each view, adjustment and save against results
 * computed directly with OpenCV. Views are stepped with fix("N") and fix("P"), and the current
 * view is read through intCount, strChannels and fixedImage. Each test builds its own StampFix,
 * but loaded() always writes to the same file name, so every call overwrites the previous image.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class StampFixTest {

	/**
	 * Static, so one directory is shared by all tests in the class.
	 */
	@TempDir
	static File tmpDir;

	@BeforeAll
	static void loadNative() throws Exception
	{
		// Main's static block loads the native OpenCV library
		Class.forName("Main");
	}

	// Write a small colour image and load it as Main's Load button does
	static StampFix loaded(Mat image) throws Exception
	{
		File file = new File(tmpDir, "stamp.png");
		Imgcodecs.imwrite(file.getAbsolutePath(), image);
		StampFix stampFix = new StampFix();
		stampFix.loadImage(file.getAbsolutePath(), file.getName());
		// The tests assume this call decodes the file and shows view 0.
		stampFix.fix("L");
		return stampFix;
	}

	static Mat pixel(double blue, double green, double red)
	{
		// Every pixel gets the same colour, and the channel order matches OpenCV's BGR storage.
		return new Mat(2, 2, CvType.CV_8UC3, new Scalar(blue, green, red));
	}

	@Test
	void loadShowsOriginalFirst() throws Exception
	{
		Mat image = pixel(10, 20, 30);
		StampFix stampFix = loaded(image);
		assertEquals(0, stampFix.intCount);
		assertEquals("RGB - All Channels", stampFix.strChannels.get(stampFix.intCount));
		// NORM_INF is the largest absolute difference, so 0 means every pixel and channel match
		// exactly.
		assertEquals(0, Core.norm(image, stampFix.fixedImage, Core.NORM_INF));
	}

	@Test
	void nextAndPrevWrapAround() throws Exception
	{
		Mat image = pixel(10, 20, 30);
		StampFix stampFix = loaded(image);
		stampFix.fix("P");
		// Stepping back from view 0 wraps to index 50, so the list holds 51 views.
		assertEquals(50, stampFix.intCount);
		assertEquals("Positive 125 Threshold", stampFix.strChannels.get(stampFix.intCount));
		stampFix.fix("N");
		assertEquals(0, stampFix.intCount);
		stampFix.fix("N");
		assertEquals("RGB - Blue Channel (Grayscale)", stampFix.strChannels.get(stampFix.intCount));
		// The blue grayscale view keeps the loaded blue value, 10.
		assertEquals(10, stampFix.fixedImage.get(0, 0)[0]);
		for (int intStep = 0; intStep < 3; intStep++)
		{
			// Free earlier views' memory, as a long session does
			System.gc();
			System.runFinalization();
			stampFix.fix("N");
		}
		// Three more Next steps move from index 1 to index 4.
		assertEquals("RGB - Blue Channel", stampFix.strChannels.get(stampFix.intCount));
		// Blue as loaded, green and red zero
		Mat expected = new Mat();
		// Scaling by (1, 0, 0) keeps blue and zeroes green and red.
		Core.multiply(image, new Scalar(1, 0, 0), expected);
		assertEquals(0, Core.norm(expected, stampFix.fixedImage, Core.NORM_INF));
	}

	@Test
	void contrastAndBrightnessClip() throws Exception
	{
		StampFix stampFix = loaded(pixel(10, 100, 200));
		// Each channel becomes value times 2 plus 10: 10 gives 30, 100 gives 210, and 200 gives
		// 410, which saturates to 255.
		double[] dblPixel = stampFix.adjAll(2, 10).get(0, 0);
		assertEquals(30, dblPixel[0]);
		assertEquals(210, dblPixel[1]);
		assertEquals(255, dblPixel[2]);
		// 10 minus 50 is -40, which clips to 0.
		assertEquals(0, stampFix.adjAll(1, -50).get(0, 0)[0]);
	}

	@Test
	void colourAddsAndSaturates() throws Exception
	{
		StampFix stampFix = loaded(pixel(10, 100, 200));
		stampFix.adjAll(1, 0);
		// The offsets are added in blue, green, red order: 10-20 clips to 0, 100+30 is 130, and
		// 200+100 clips to 255.
		double[] dblPixel = stampFix.adjColor(-20, 30, 100).get(0, 0);
		assertEquals(0, dblPixel[0]);
		assertEquals(130, dblPixel[1]);
		assertEquals(255, dblPixel[2]);
	}

	@Test
	void saveWritesAdjustedView() throws Exception
	{
		StampFix stampFix = loaded(pixel(10, 100, 200));
		stampFix.adjAll(2, 0);
		File file = new File(tmpDir, "saved.png");
		stampFix.saveImage(file.getAbsolutePath());
		// After adjAll alone, saving writes fixedImage2.
		assertEquals(0, Core.norm(stampFix.fixedImage2, Imgcodecs.imread(file.getAbsolutePath()), Core.NORM_INF));
		// Colour sliders, as Main calls them after adjAll
		stampFix.adjAll(2, 0);
		stampFix.adjColor(10, 0, 0);
		stampFix.saveImage(file.getAbsolutePath());
		// Once adjColor has run, saving writes fixedImage3 instead.
		assertEquals(0, Core.norm(stampFix.fixedImage3, Imgcodecs.imread(file.getAbsolutePath()), Core.NORM_INF));
	}

	@Test
	void colourSpaceViewsMatchTheirLabels() throws Exception
	{
		Mat image = new Mat(4, 4, CvType.CV_8UC3);
		// Fills all three channels with random values from 0 to 255, so each colour-space channel
		// differs.
		Core.randu(image, 0, 256);
		StampFix stampFix = loaded(image);
		// Labels must match StampFix's own strings exactly, spelling included.
		String[][] strLabels = {
			{"HLS - Hue Channel (Grayscale)", "HLS - Luminosity Channel (Grayscale)", "HLS - Saturation Channel (Grayscale)"},
			{"YCrCb - Lume Channel (Grayscale)", "YCrCr - Red-diff Channel (Grayscale)", "YCrCb - Blue-diff Channel (Grayscale)"},
			{"YUV - Y Channel (Grayscale)", "YUV - U Channel (Grayscale)", "YUV - V Channel (Grayscale)"}};
		int[] intCodes = {Imgproc.COLOR_BGR2HLS, Imgproc.COLOR_BGR2YCrCb, Imgproc.COLOR_BGR2YUV};
		for (int intSpace = 0; intSpace < 3; intSpace++)
		{
			Mat converted = new Mat();
			Imgproc.cvtColor(image, converted, intCodes[intSpace]);
			for (int intChannel = 0; intChannel < 3; intChannel++)
			{
				// Step with Next to the view with this label
				String strLabel = strLabels[intSpace][intChannel];
				// The 51-step cap is one full cycle, so a missing label ends the loop and fails
				// the assert instead of looping forever.
				for (int intStep = 0; intStep < 51 && !strLabel.equals(stampFix.strChannels.get(stampFix.intCount)); intStep++)
					stampFix.fix("N");
				assertEquals(strLabel, stampFix.strChannels.get(stampFix.intCount));
				Mat channel = new Mat();
				Core.extractChannel(converted, channel, intChannel);
				assertEquals(0, Core.norm(channel, stampFix.fixedImage, Core.NORM_INF), strLabel);
			}
		}
	}

	@Test
	void notAnImageThrows() throws Exception
	{
		File file = new File(tmpDir, "notes.png");
		Files.writeString(file.toPath(), "not an image");
		StampFix stampFix = new StampFix();
		stampFix.loadImage(file.getAbsolutePath(), file.getName());
		// loadImage is expected to accept the file, and the failure only appears when fix("L")
		// processes it.
		assertThrows(Exception.class, () -> stampFix.fix("L"));
	}
}
