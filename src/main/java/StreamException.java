import java.io.IOException;

/**
 * Extends IOException so existing IOException handlers also catch it.
 */
public class StreamException extends IOException {
    /**
     * Create a StreamException with empty message.
     */
    public StreamException() {
        
    }
    
    /**
     * Create a StreamException with an explanation message.
     */
    public StreamException(String message) {
        super(message);
    }
}
