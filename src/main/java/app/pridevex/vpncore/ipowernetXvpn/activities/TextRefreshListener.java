/*
 * Refreshes two labels on the advanced settings screen after a Refresher finishes, whatever the
 * outcome. The owning activity supplies the preference store through getPref(). Both callbacks
 * rebuild each label as a decoded prefix followed by a stored string. That string is read under a
 * decoded key and falls back to a decoded default when nothing is stored.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import android.widget.TextView;

import unnamed.Refresher;
import unnamed.StringDecoder;

public class TextRefreshListener implements Refresher.Listener {
    private final TextView firstView;
    private final TextView secondView;
    /**
     * Only the owner's getPref() is used, so the labels show whatever its preferences hold at the
     * moment a callback runs.
     */
    final advanceSettings owner;

    public TextRefreshListener(advanceSettings owner, TextView firstView, TextView secondView) {
        this.owner = owner;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onSuccess() {
        this.firstView
                .setText(
                        StringDecoder.decode(
						"", ""
				)
                        + this.owner.getPref()
						.getString(
                        StringDecoder.decode(
						"", ""
				),
                                StringDecoder.decode(
								"", ""
						)));
        this.secondView
                .setText(
                        StringDecoder.decode(
						"", ""
				)
                        + this.owner.getPref()
						.getString(
                        StringDecoder.decode(
						"", ""
				),
                                StringDecoder.decode(
								"", ""
						)));
    }

    @Override
    public void onFailure() {
        // Repeats the success update exactly, so a failed refresh still redraws both labels from
        // the currently stored values.
        this.firstView
                .setText(
                        StringDecoder.decode(
						"", ""
				)
                        + this.owner.getPref()
						.getString(
                        StringDecoder.decode(
						"", ""
				),
                                StringDecoder.decode(
								"", ""
						)));
        this.secondView
                .setText(
                        StringDecoder.decode(
						"", ""
				)
                        + this.owner.getPref()
						.getString(
                        StringDecoder.decode(
						"", ""
				),
                                StringDecoder.decode(
								"", ""
						)));
    }
}
