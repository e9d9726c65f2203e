// Stand-in for the Zendesk SDK's help centre screen (zendesk.support.guide.HelpCenterActivity): a plain screen with a text.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class HelpCenterActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help Center");
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Help Center");
        setContentView(text);
    }

    public static class Builder {

        /**
         * Both options ignore their argument, while in the Zendesk SDK they show or hide help
         * centre buttons.
         */
        public Builder withContactUsButtonVisible(boolean visible) {
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean show) {
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class));
        }
    }
}
