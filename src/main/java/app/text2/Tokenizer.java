/*
 * Splits text on a delimiter of any length, one token per next call, consuming it from the front.
 * Example: "a,,b," with "," yields "a", "", "b" and "".
 */
package app.text2;

/**
 * Simple tokenizer.
 */
public final class Tokenizer {
    private String text = null;
    private String delimiter = null;
    
    public Tokenizer(String text, String delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }
    
    public final boolean hasMore() {
        return text != null;
    }
    
    /**
     * Call only while hasMore is true.
     */
    public final String next() {
        int length = -1;
        String token = null;
        
        if ((length = text.indexOf(delimiter)) != -1) {
            token = text.substring(0, length);
            text = text.substring(length + delimiter.length());
        } else {
            token = text;
            text = null;
        }
        
        return token;
    }
}
