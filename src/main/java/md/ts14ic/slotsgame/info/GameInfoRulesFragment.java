/*
 * Multipliers page. On attach it takes the host as a GameInfoProvider. When its view is created,
 * it orders each symbol tile's payout rows by slot count and feeds the tiles, in the Info's order,
 * to a GameInfoTileAdapter on the layout's RecyclerView.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.utils.Assign;
import md.ts14ic.slotsgame.utils.Ints;

public class GameInfoRulesFragment extends Fragment {

    private GameInfoProvider mGameInfoProvider;

    /**
     * Arguments are an empty Bundle. All data comes from the host activity rather than from the
     * arguments.
     */
    public static GameInfoRulesFragment newInstance() {
        Bundle args = new Bundle();
        GameInfoRulesFragment fragment = new GameInfoRulesFragment();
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

    private GameInfoTileAdapter createAdapter() {
        GameInfoTileAdapter adapter = new GameInfoTileAdapter(getContext());
        SlotsGame.Info info = mGameInfoProvider.getGameInfo();
        List<GameInfoTileItem> ruleTiles = info.rules;
        // Collections.sort works in place on the tile's own rules list, so the order change
        // persists in the host's shared Info. Re-sorting an already ordered list on a later view
        // creation leaves it as is.
        for (GameInfoTileItem tile : ruleTiles) {
            Collections.sort(tile.rules, new Comparator<GameInfoRowItem>() {
                // Orders rows by slotCount as Ints.compare ranks them, e.g. counts 5, 3, 4 end up
                // as 3, 4, 5 when compare is ascending. The sort is stable, so rows with equal
                // counts keep their original relative order.
                public int compare(GameInfoRowItem o1, GameInfoRowItem o2) {
                    return Ints.compare(o1.slotCount, o2.slotCount);
                }
            });
            adapter.addItem(tile);
        }
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules_info, container, false);
        RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.list_rules_info_all));
        GameInfoTileAdapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }
}
