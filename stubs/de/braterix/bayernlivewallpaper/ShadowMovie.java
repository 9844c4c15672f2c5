/*
 * Decodes GIFs with the JDK's ImageIO into full-size ARGB bitmaps plus per-frame delays; draw
 * picks the frame whose span covers the time set last.
 */
package de.braterix.bayernlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * Stand-in for Android's native GIF decoder behind android.graphics.Movie, which Robolectric lacks:
 * a shadow with only the members the wallpaper engine calls. It decodes the frames and their delays
 * with the JDK's GIF reader, laying each frame over the last at its offset.
 */
@Implements(Movie.class)
public class ShadowMovie {

	private final List<Bitmap> frames = new ArrayList<>();
	private final List<Integer> delays = new ArrayList<>();
	private int duration;
	private int time;

	//=========================================================================
	@Implementation
	protected static Movie decodeStream(InputStream is) throws Exception
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(is));
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowMovie shadow = Shadow.extract(movie);
		Node screen = ((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"))
				.getElementsByTagName("LogicalScreenDescriptor").item(0);
		BufferedImage bild = new BufferedImage(attribute(screen, "logicalScreenWidth"),
				attribute(screen, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < reader.getNumImages(true); i++) {
			IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			Node descriptor = tree.getElementsByTagName("ImageDescriptor").item(0);
			Node control = tree.getElementsByTagName("GraphicControlExtension").item(0);
			// Every frame is drawn onto the same image, so the GIF disposal method is ignored
			// here, unlike Android's Movie, which honours it.
			Graphics2D g = bild.createGraphics();
			g.drawImage(reader.read(i), attribute(descriptor, "imageLeftPosition"), attribute(descriptor, "imageTopPosition"), null);
			g.dispose();
			int breite = bild.getWidth(), hoehe = bild.getHeight();
			int[] pixels = bild.getRGB(0, 0, breite, hoehe, null, 0, breite);
			shadow.frames.add(Bitmap.createBitmap(pixels, breite, hoehe, Bitmap.Config.ARGB_8888));
			// GIF delays are in hundredths of a second
			int delay = control == null ? 0 : attribute(control, "delayTime") * 10;
			shadow.delays.add(delay);
			shadow.duration += delay;
		}
		return movie;
	}

	private static int attribute(Node node, String name)
	{
		return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
	}

	//=========================================================================
	@Implementation
	protected int duration()
	{
		return duration;
	}

	@Implementation
	protected boolean setTime(int time)
	{
		this.time = time;
		return true;
	}

	/** Draws the frame shown at the time set last. */
	@Implementation
	protected void draw(Canvas canvas, float x, float y)
	{
		int i = 0;
		int ende = delays.get(0);
		while (ende <= time && i < frames.size() - 1) ende += delays.get(++i);
		canvas.drawBitmap(frames.get(i), x, y, null);
	}
}
