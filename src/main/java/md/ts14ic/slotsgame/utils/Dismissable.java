/*
 * Single-method contract for objects that can be dismissed on request.
 */
package md.ts14ic.slotsgame.utils;

public interface Dismissable {
    void dismiss();
}
