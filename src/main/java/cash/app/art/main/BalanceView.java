/*
 * A text view that shows the balance with a bounce animation. It keeps the value only in the
 * agent's converted form and converts it back when read. If the context is not an AgentProvider,
 * setBalance does nothing and getBalance returns 0.
 */
package cash.app.art.main;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cash.app.art.R;
import cash.app.art.common.Objects;
import cash.app.art.frontend.AgentProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class BalanceView extends AppCompatTextView {

    private AgentProvider mAgentProvider;
    private String mHash;

    public BalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAgentProvider = Objects.castOrNull(context, AgentProvider.class);
    }

    int getBalance(){
        if (mAgentProvider != null)
            return Integer.parseInt(mAgentProvider.getAgent().unconvert(mHash), 10);
        return 0;
    }

    void setBalance(int value){
        if(mAgentProvider != null) {
            mHash = mAgentProvider.getAgent().convert(String.valueOf(value));
            refreshView();
        }
    }

    private void refreshView(){
        // The text is built from the stored value through getBalance, not from the argument, so
        // what is shown matches what is kept.
        String fmtString = getContext().getString(R.string.balance_fmt_string, getBalance());
        setText(fmtString);
        YoYo.with(Techniques.Bounce).duration(1000).playOn(this);
    }
}
