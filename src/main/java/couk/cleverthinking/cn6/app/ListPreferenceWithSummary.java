/*
 * A list preference whose summary always shows the label of the selected entry, refreshed whenever
 * the value is set.
 */
package couk.cleverthinking.cn6.app;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference that updates it's summary with entry labels.
 */
public class ListPreferenceWithSummary extends ListPreference {

	public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPreferenceWithSummary(Context context) {
		super(context);
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		// The value is ignored by the override below, so this call only triggers the refresh.
		setSummary(value);
	}

	@Override
	public void setSummary(CharSequence summary) {
		// Any passed summary is discarded for the current value's entry label, which is null if no
		// entry matches.
		super.setSummary(getEntry());
	}
}
