/*
 * Abstract class with no fields or methods; it can be extended but never instantiated.
 */
package app.sysalia;

public abstract class SettingsBase {
}
