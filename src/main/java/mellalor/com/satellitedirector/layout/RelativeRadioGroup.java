/*
 * Gives RadioButton children of a RelativeLayout the one-checked-at-a-time behaviour of a
 * RadioGroup, so the buttons can be placed freely. A hierarchy forwarder gives each added button
 * an id and the shared CheckedChangeListener. When a button becomes checked, that listener
 * unchecks the button stored in checkedId and records the new id. The checking flag is raised
 * around each programmatic setChecked so the listener ignores the change it causes itself.
 */
package mellalor.com.satellitedirector.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class RelativeRadioGroup extends RelativeLayout {
    /**
     * Id of the checked button, or -1 when none is checked.
     */
    public int checkedId = -1;
    /**
     * True while this class itself changes a button; the listener returns at once while it is set.
     */
    public boolean checking = false;
    public CheckedChangeListener checkedListener = new CheckedChangeListener();
    public HierarchyChangeForwarder hierarchyListener;

    public RelativeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super so the overridden setter below cannot replace it; outside
        // listeners are chained behind it as its delegate.
        this.hierarchyListener = new HierarchyChangeForwarder();
        super.setOnHierarchyChangeListener(this.hierarchyListener);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton radio = (RadioButton) child;
            // A button added already checked wins: the earlier checked button is unchecked and
            // this button's id becomes checkedId. This runs before super.addView, so the listener
            // is not yet on the new button.
            if (radio.isChecked()) {
                this.checking = true;
                if (this.checkedId != -1) {
                    View checkedView = this.findViewById(this.checkedId);
                    if (checkedView != null && checkedView instanceof RadioButton) {
                        ((RadioButton) checkedView).setChecked(false);
                    }
                }
                this.checking = false;
                this.setCheckedId(radio.getId());
            }
        }
        super.addView(child, index, params);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // After inflation, sets the button for checkedId checked again with checking raised, so no
        // listener reacts, and stores the same id.
        if (this.checkedId != -1) {
            this.checking = true;
            View checkedView = this.findViewById(this.checkedId);
            if (checkedView != null && checkedView instanceof RadioButton) {
                ((RadioButton) checkedView).setChecked(true);
            }
            this.checking = false;
            this.setCheckedId(this.checkedId);
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Keeps the caller's listener as the forwarder's delegate instead of replacing the
        // forwarder, which passes each add and remove on to it.
        this.hierarchyListener.delegate = listener;
    }

    public static void applyCheckedId(RelativeRadioGroup group, int id) {
        group.setCheckedId(id);
    }

    private void setCheckedId(int id) {
        this.checkedId = id;
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof RelativeLayout.LayoutParams;
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params fill the group in both directions.
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public final RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RelativeLayout.LayoutParams(this.getContext(), attrs);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Lets accessibility services present this layout as a radio group.
        return RadioGroup.class.getName();
    }

    public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Runs for checks and unchecks alike. Example: with button 1 checked, tapping button 2
            // calls this for button 2. Button 1 is unchecked while checking is true, so its own
            // callback returns early, and checkedId becomes 2.
            if (RelativeRadioGroup.this.checking) {
                return;
            }

            RelativeRadioGroup.this.checking = true;
            if (RelativeRadioGroup.this.checkedId != -1) {
                View checkedView = RelativeRadioGroup.this.findViewById(RelativeRadioGroup.this.checkedId);
                if (checkedView != null && checkedView instanceof RadioButton) {
                    ((RadioButton) checkedView).setChecked(false);
                }
            }

            RelativeRadioGroup.this.checking = false;
            int id = button.getId();
            RelativeRadioGroup.applyCheckedId(RelativeRadioGroup.this, id);
        }
    }

    public final class HierarchyChangeForwarder implements OnHierarchyChangeListener {
        public OnHierarchyChangeListener delegate;

        @Override
        public final void onChildViewAdded(View parent, View child) {
            if (parent == RelativeRadioGroup.this && child instanceof RadioButton) {
                // A generated id lets findViewById find the button once it becomes checkedId.
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }

                ((RadioButton) child).setOnCheckedChangeListener(RelativeRadioGroup.this.checkedListener);
            }

            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public final void onChildViewRemoved(View parent, View child) {
            if (parent == RelativeRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (this.delegate != null) {
                this.delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
