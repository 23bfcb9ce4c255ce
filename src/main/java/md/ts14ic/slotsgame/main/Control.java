/*
 * Switchable control the activity turns off during spins, then on.
 */
package md.ts14ic.slotsgame.main;

interface Control {
    void enable();

    void disable();
}
