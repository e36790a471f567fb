/*
 * Single-method contract for writing an image to the given file path.
 */
package ishell;

/**
 * An image that can be written to a file (SaveImageListener).
 */
interface SavableImage {
	void saveImage(String path);
}
