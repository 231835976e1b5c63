/*
 * Receives each device frame that ResponseFrame.parse accepted.
 */
package parser;

public interface FrameListener {
    void onFrame(ResponseFrame frame);
}
