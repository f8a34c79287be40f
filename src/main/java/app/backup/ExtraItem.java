/*
 * Menu item that passes its code, icon, title and description straight to the four-argument
 * MenuItem2 constructor.
 */
package app.backup;

public class ExtraItem extends MenuItem2 {

    public ExtraItem(int code, int resource, int title, int description) {
        super(code, resource, title, description);
    }
}
