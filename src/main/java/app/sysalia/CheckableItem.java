/*
 * Plain holder pairing a name with an enabled flag, both set through setters; only the name has a
 * getter.
 */
package app.sysalia;

public class CheckableItem {

    private String name;
    private boolean enabled;

    public String getName() {
        return this.name;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setName(String name) {
        this.name = name;
    }
}
