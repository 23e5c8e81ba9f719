/*
 * Holds one numeric code together with its display text.
 */
package app.diagnostics;

public class IdLabel {
    public int code;
    public String text;

    public IdLabel(int number, String label) {
        this.code = number;
        this.text = label;
    }
}
