/*
 * Page that lists every winning line. On attach it takes the host as a GameInfoProvider. Each time
 * its view is created, it builds a GameInfoLineAdapter from the provider's combolines, one tile
 * per ComboLine, and sets it on the layout's RecyclerView.
 */
package md.ts14ic.slotsgame.info;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.game.ComboLine;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.utils.Assign;

public class GameInfoLinesFragment extends Fragment {

    private GameInfoProvider mGameInfoProvider;

    /**
     * Arguments are an empty Bundle. All data comes from the host activity rather than from the
     * arguments.
     */
    public static GameInfoLinesFragment newInstance() {
        Bundle args = new Bundle();
        GameInfoLinesFragment fragment = new GameInfoLinesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView in the fragment lifecycle, so createAdapter can rely on
        // mGameInfoProvider being set.
        mGameInfoProvider = Assign.cast(context, GameInfoProvider.class);
    }

    /**
     * Reads the host's current Info on every call rather than caching it. Each ComboLine becomes
     * an item whose number is line.id() and whose grid comes from line.indexes(); for example, a
     * line with id 3 shows the text "3".
     */
    private GameInfoLineAdapter createAdapter() {
        GameInfoLineAdapter adapter = new GameInfoLineAdapter(getContext());
        SlotsGame.Info info = mGameInfoProvider.getGameInfo();
        List<ComboLine> lines = info.combolines;
        for (ComboLine line : lines) {
            adapter.addItem(new GameInfoLineItem(line.id(), line.indexes()));
        }
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules_lines, container, false);
        // The adapter is rebuilt each time the view is created, e.g. after the state pager
        // destroys and restores this page.
        RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.list_lines_tiles));
        GameInfoLineAdapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }
}
