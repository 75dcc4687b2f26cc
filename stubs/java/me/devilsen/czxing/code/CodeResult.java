// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
package me.devilsen.czxing.code;

/** One decode result; text is null when nothing was found. */
public class CodeResult {
    private final String text;

    public CodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
