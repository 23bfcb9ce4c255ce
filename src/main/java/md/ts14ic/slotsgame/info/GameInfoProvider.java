/*
 * Lets the info fragments get the shared SlotsGame.Info from their host activity without depending
 * on the activity class.
 */
package md.ts14ic.slotsgame.info;

import md.ts14ic.slotsgame.game.SlotsGame;

interface GameInfoProvider {
    SlotsGame.Info getGameInfo();
}
