/*
 * Builds PNG images from resources that carry only part of a file. The constructor reads one
 * resource whole into the static sharedChunk. loadImage then writes the PNG signature, copies the
 * resource it is given, inserts sharedChunk after that resource's first 25 bytes, and decodes the
 * result. A PngLoader must be constructed before loadImage is called; otherwise sharedChunk is
 * null, loadImage catches the failure and returns null.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngLoader {

	static byte[] sharedChunk;
	ByteArrayOutputStream buffer;

	public PngLoader(String resource) {
		try {
			buffer = new ByteArrayOutputStream();

			copyResource(resource, true);
			sharedChunk = buffer.toByteArray();
			buffer.close();
		} catch (Exception exception) {
		}
	}

	public final Image loadImage(String resource) {
		buffer = new ByteArrayOutputStream();
		try {
			copyResource(resource, false);
			byte[] result = buffer.toByteArray();
			Image image = Image.createImage(result, 0, result.length);
			buffer.close();
			return image;
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	private final void copyResource(String name, boolean skipShared) {
		// Counts down once per copied byte and reaches 0 only once, after the 25th byte, so the
		// chunk is inserted exactly once; the skipShared flag also stops any repeat.
		int copiedBytes = 25;
		try {
			InputStream input = getClass().getResourceAsStream(name);

			// PNG signature
			if (skipShared == false) {
				buffer.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			}

			for (int b = 0; (b = input.read()) >= 0;) {
				buffer.write(b);

				if (copiedBytes >= 0) {
					copiedBytes--;
				}
				if (copiedBytes == 0) {
					if (skipShared == false) {
						buffer.write(sharedChunk, 0, sharedChunk.length);
						skipShared = true;
					}
				}
			}
			input.close();
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
