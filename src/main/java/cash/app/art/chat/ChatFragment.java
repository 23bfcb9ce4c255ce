/*
 * Chat screen that loads the conversation from the server, shows it in a list, and sends new
 * messages typed into a dialog. onAttach takes the host as the agent provider and header bar host,
 * and both background tasks depend on them. onCreateView binds the views, wires the buttons and
 * starts a refresh. RefreshTask replaces the whole list with parsed server messages, while
 * SendMessageTask appends a sent message locally. A SharedPrefs flag decides whether the help
 * popup or the help button is shown, and onPause cancels the tasks.
 */
package cash.app.art.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;
import cash.app.art.common.Toasts;
import cash.app.art.dialogs.EntryDialog;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    /**
     * setMessages swaps this reference for the list built by RefreshTask, so addMessage later
     * appends to that list.
     */
    private ArrayList<MessageItem> mMessageItems = new ArrayList<>();

    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.progress_view)
    ProgressBar mProgressView;
    @BindView(R.id.chat_help_popup)
    TextView mChatHelpPopupTextView;
    @BindView(R.id.help_btn)
    ImageView mHelpBtn;
    @BindView(R.id.refresh_btn)
    ImageView mRefreshBtn;

    /**
     * Null when the host doesn't implement AgentProvider; both task constructors call getAgent on
     * it, so the host must implement it.
     */
    AgentProvider mAgentProvider;
    private ChatAdapter mChatAdapter;
    private RefreshTask mRefreshTask;
    private SendMessageTask mSendMessageTask;
    /**
     * RefreshTask.onFinish calls this without a null check, so the host must also implement
     * HeaderBarHost.
     */
    private HeaderBarHost mHeaderBarHost;

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAgentProvider = context instanceof AgentProvider ? (AgentProvider) context : null;
        mHeaderBarHost = context instanceof HeaderBarHost ? (HeaderBarHost) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View self = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, self);
        mChatAdapter = new ChatAdapter(self.getContext());
        mListView.setAdapter(mChatAdapter);

        final View btn = self.findViewById(R.id.new_message_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryDialog dialog = new EntryDialog.Builder(getContext(), R.string.enter_message)
                        .withSubmitText(R.string.send)
                        .onSubmit(new EntryDialog.OnSubmitListener() {
                            @Override
                            public void run(String enteredValue) {
                                // Only the exactly empty string is rejected; a message of only
                                // spaces is still sent.
                                if (!enteredValue.isEmpty()) {
                                    sendMessage(enteredValue);
                                } else {
                                    Toasts.showShort(getContext(), R.string.empty_message);
                                }
                            }
                        })
                        .minHeight(150)
                        .build();

                dialog.show();
            }
        });

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshChat();
            }
        });

        // A fresh load starts every time the view is created, including after returning from the
        // back stack.
        refreshChat();

        // The popup keeps showing until it is tapped once. Reopening it with the help button does
        // not reset the stored flag.
        if (SharedPrefs.isChatPopupSeen(getContext())) {
            mChatHelpPopupTextView.setVisibility(View.GONE);
            mHelpBtn.setVisibility(View.VISIBLE);

        } else {
            mChatHelpPopupTextView.setVisibility(View.VISIBLE);
            mHelpBtn.setVisibility(View.GONE);
        }

        return self;
    }

    @OnClick(R.id.chat_help_popup)
    void onHelpPopupClick() {
        SharedPrefs.setChatPopupSeen(getContext(), true);
        mChatHelpPopupTextView.setVisibility(View.GONE);
        mHelpBtn.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.help_btn)
    void onHelpButtonClick() {
        mChatHelpPopupTextView.setVisibility(View.VISIBLE);
        mHelpBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mRefreshTask is non-null here only because onCreateView always starts a refresh;
        // mSendMessageTask stays null until the first send.
        mRefreshTask.cancel(true);
        if (mSendMessageTask != null)
            mSendMessageTask.cancel(true);
    }

    private void refreshChat() {
        // Each refresh overwrites the field, so onPause can cancel only the most recently started
        // refresh.
        mRefreshTask = new RefreshTask(this);
        mRefreshTask.execute();
    }

    void sendMessage(String message) {
        mSendMessageTask = new SendMessageTask(this, message);
        mSendMessageTask.execute();
    }

    public void addMessage(MessageItem msg) {
        mMessageItems.add(msg);
        mChatAdapter.setItems(mMessageItems);
        // Scrolls to the last index; after the first message is added, the count is 1 and the
        // position is 0.
        mListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);
    }

    public void setMessages(ArrayList<MessageItem> msgs) {
        mMessageItems = msgs;
        mChatAdapter.setItems(mMessageItems);
        mListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);
    }

    // RefreshTask
    private static class RefreshTask extends PostTask<Void, ChatFragment> {

        /**
         * Filled only when the response reports success, then handed to the fragment in onSuccess.
         */
        private ArrayList<MessageItem> mItems;

        RefreshTask(ChatFragment fragment) {
            // A static nested class holds no hidden reference to the fragment; the fragment
            // reaches each callback as a parameter instead.
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_messages");
        }

        @Override
        protected void onStart(ChatFragment fragment) {
            fragment.mProgressView.setVisibility(View.VISIBLE);
            fragment.mRefreshBtn.setVisibility(View.GONE);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");

            if (success) {
                mItems = new ArrayList<>();
                // messages is read as a string and parsed again, so the field may be a
                // JSON-encoded string or an array.
                JSONArray messagesArray = new JSONArray(response.getString("messages"));
                int length = messagesArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject msgObj = messagesArray.getJSONObject(i);
                    // Stops at the first entry with fewer than three keys, so it and all later
                    // entries are dropped. For example, with entries of sizes 3, 2 and 3, only the
                    // first is kept.
                    if (msgObj.length() < 3) {
                        break;
                    }

                    // T holds seconds; appending "000" turns it into milliseconds as text, for
                    // example "1500000000" becomes "1500000000000". A non-numeric T makes
                    // parseLong throw NumberFormatException, not JSONException.
                    String timeString = msgObj.getString("T") + "000";
                    String message = msgObj.getString("M");
                    String whoString = msgObj.getString("W");

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(Long.parseLong(timeString));

                    // Uses the same pattern as SendMessageTask so that loaded and locally added
                    // messages look the same.
                    String time = new SimpleDateFormat("HH:mm yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
                    // Any W value other than exactly "user" is shown as an admin message.
                    MessageItem.Who who = (whoString.equals("user")) ? MessageItem.Who.user : MessageItem.Who.admin;

                    mItems.add(new MessageItem(message, time, who));
                }

            }

            // On false, mItems is never assigned.
            return success;
        }

        @Override
        protected void onSuccess(ChatFragment fragment) {
            fragment.setMessages(mItems);
        }

        @Override
        protected void onFailure(ChatFragment fragment) {
            Toast.makeText(fragment.getContext(), R.string.failed_loading_messages, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(ChatFragment fragment) {
            fragment.mProgressView.setVisibility(View.GONE);
            fragment.mRefreshBtn.setVisibility(View.VISIBLE);
            // Hides the host's message indicator when a refresh finishes.
            fragment.mHeaderBarHost.setMessageIconVisibility(false);
        }
    }

    // SendMessageTask
    private static class SendMessageTask extends PostTask<Void, ChatFragment> {

        /**
         * Used both as the request parameter and as the text echoed into the list on success.
         */
        private String mMessage;

        SendMessageTask(ChatFragment fragment, String message) {
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
            mMessage = message;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "send_message");
            params.put("message", mMessage);
        }

        @Override
        protected void onStart(ChatFragment fragment) {
            // Unlike RefreshTask, this leaves the refresh button visible, so a refresh can start
            // while a send is in progress.
            fragment.mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            return response.getBoolean("success");
        }

        @Override
        protected void onSuccess(ChatFragment fragment) {
            // The time shown is the device clock when the success callback runs, not a server
            // timestamp.
            Calendar cal = Calendar.getInstance();
            String time = new SimpleDateFormat("HH:mm yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
            // The sent message is appended locally instead of reloading the whole conversation.
            fragment.addMessage(new MessageItem(mMessage, time, MessageItem.Who.user));
        }

        @Override
        protected void onFailure(ChatFragment fragment) {
            Toast.makeText(fragment.getContext(), R.string.failed_sending_message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(ChatFragment fragment) {
            fragment.mProgressView.setVisibility(View.GONE);
        }

    }


}
