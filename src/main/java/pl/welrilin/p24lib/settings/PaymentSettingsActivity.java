/*
 * Shows a settings screen built in code: three option check boxes and a list of banks. Each box
 * writes its option to PaymentSettingsStore as soon as it is toggled. onCreate needs the
 * "banks_config_list" extra, builds the layout, attaches an adapter over that list and records the
 * extra option value. finish() compares the current value with that record to choose the result
 * code. createIntent passes an empty list, so the list shows its empty text.
 */
package pl.welrilin.p24lib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.DimensionUtil;
import helpers.PaymentSettingsStore;

import i18n.Strings;

import features.PaymentCapabilityChecker;

import pl.welrilin.p24lib.config.Bank;

import java.util.ArrayList;
import java.util.List;

public class PaymentSettingsActivity extends AppCompatActivity {
  /**
   * Its size is the adapter's row count; if it is null, onCreate ends the activity at once.
   */
  private List bankConfigs;
  private ListView listView;
  private SettingsAdapter adapter;
  /**
   * The extra option value read at creation, which finish() compares against.
   */
  private int initialSetting;

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, PaymentSettingsActivity.class);
    // An empty ArrayList gives the adapter a count of 0, so no rows are built.
    intent.putExtra("banks_config_list", new ArrayList());
    return intent;
  }

  private void buildLayout() {
    LinearLayout linearLayout = new LinearLayout(this);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; orientation 1 is vertical.
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    linearLayout.setOrientation(1);
    int margin = DimensionUtil.dpToPx(this, 10);

    final CheckBox checkBox = new CheckBox(this);
    checkBox.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    checkBox.setText(Strings.modeOptionLabel);
    ((LinearLayout.LayoutParams) checkBox.getLayoutParams()).setMargins(margin, margin, margin, 0);
    linearLayout.addView(checkBox);

    final CheckBox checkBox2 = new CheckBox(this);
    checkBox2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    checkBox2.setText(Strings.bankListOptionLabel);
    ((LinearLayout.LayoutParams) checkBox2.getLayoutParams()).setMargins(margin, margin, margin, margin);
    linearLayout.addView(checkBox2);

    final CheckBox checkBox3 = new CheckBox(this);
    checkBox3.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    checkBox3.setText(Strings.extraOptionLabel);
    ((LinearLayout.LayoutParams) checkBox3.getLayoutParams()).setMargins(margin, margin, margin, margin);
    linearLayout.addView(checkBox3);

    TextView textView = new TextView(this);
    textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    // Gravity 1 is CENTER_HORIZONTAL.
    textView.setGravity(1);
    textView.setText(Strings.bankListHeader);
    textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
    int smallMargin = DimensionUtil.dpToPx(this, 5);
    ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, smallMargin, 0, smallMargin);
    linearLayout.addView(textView);

    FrameLayout frameLayout = new FrameLayout(this);
    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    this.listView = new ListView(this);
    this.listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    frameLayout.addView(this.listView);
    TextView textView2 = new TextView(this);
    textView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    // Gravity 17 is CENTER.
    textView2.setGravity(17);
    textView2.setText(Strings.bankListEmpty);
    frameLayout.addView(textView2);
    linearLayout.addView(frameLayout);
    // The list and the empty text share the frame; the ListView shows the text only while the
    // adapter count is 0.
    this.listView.setEmptyView(textView2);
    setContentView(linearLayout);
    int bankListOption = PaymentSettingsStore.getBankListOption(this);
    boolean extraChecked = true;
    // This is the same as bankListOption == 1, so the stored values 0 and 2 both leave the box
    // unchecked.
    checkBox2.setChecked(bankListOption != 0 && bankListOption == 1);
    // The listener is attached after setChecked, so the initial state does not write to the store.
    checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked writes 1 and unchecked writes 2.
        PaymentSettingsStore.setBankListOption(PaymentSettingsActivity.this, !isChecked ? 2 : 1);
      }
    });
    boolean modeChecked = PaymentSettingsStore.getModeOption(this) == 1;
    checkBox.setChecked(modeChecked);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
         // Unchecking stores option 3 with the mode disabled, and checking stores option 1 with
         // the mode enabled; both values always change together.
         if (!isChecked) {
            PaymentSettingsStore.setModeOption(PaymentSettingsActivity.this, 3);
            PaymentSettingsStore.setModeEnabled(PaymentSettingsActivity.this, false);

         } else {
            PaymentSettingsStore.setModeOption(PaymentSettingsActivity.this, 1);
            PaymentSettingsStore.setModeEnabled(PaymentSettingsActivity.this, true);
        }
      }
    });
    int extraOption = PaymentSettingsStore.getExtraOption(this);
    // The box is checked only when the stored value is 0; for example, a stored 1 unchecks it.
    if (extraOption != 0) {
      extraChecked = false;
    }
    checkBox3.setChecked(extraChecked);
    checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // This is inverted: checked writes 0 and unchecked writes 1.
        PaymentSettingsStore.setExtraOption(PaymentSettingsActivity.this, !isChecked ? 1 : 0);
      }
    });
    // A hidden box keeps its listener, but the user can no longer toggle it.
    if (!PaymentCapabilityChecker.isModeOptionAvailable()) {
      checkBox.setVisibility(View.GONE);

    }
    // The bank-list box, its header and the list frame are hidden together.
    if (!PaymentCapabilityChecker.isBankListOptionAvailable()) {
      checkBox2.setVisibility(View.GONE);
      textView.setVisibility(View.GONE);
      frameLayout.setVisibility(View.GONE);
    }
    if (!PaymentCapabilityChecker.isExtraOptionAvailable()) {
      checkBox3.setVisibility(View.GONE);
    }
  }

  @Override
  public void finish() {
    // Returns 120 when the extra option changed since onCreate, otherwise -1 (RESULT_OK). For
    // example, a stored 0 at start that the user unchecks becomes 1, which gives 120.
    setResult(this.initialSetting != PaymentSettingsStore.getExtraOption(this) ? 120 : -1);
    super.finish();
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.bankConfigs = (List) getIntent().getSerializableExtra("banks_config_list");
    if (this.bankConfigs == null) {
      // Calling super.finish() skips this class's finish(), which would compare against an
      // initialSetting that was never read; the result is 0 (RESULT_CANCELED).
      setResult(0);
      super.finish();
      return;
    }
    setTitle(Strings.settingsTitle);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    buildLayout();
    setupList();
    // Read after buildLayout; since building does not write to the store, this is the value from
    // before the screen opened.
    this.initialSetting = PaymentSettingsStore.getExtraOption(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(menuItem);
    }
    // The up arrow takes the back path, which ends in this class's finish() and its result code.
    onBackPressed();
    return true;
  }

  private void setupList() {
    this.adapter = new SettingsAdapter();
    this.listView.setAdapter(this.adapter);
  }

  private class SettingsAdapter extends BaseAdapter {
    private SettingsAdapter() {
    }

    public Bank getBank(int i) {
      android.support.v4.media.a_2.a(PaymentSettingsActivity.this.bankConfigs.get(i));
      return null;
    }

    @Override
    public int getCount() {
      return PaymentSettingsActivity.this.bankConfigs.size();
    }

    @Override
    public Object getItem(int i) {
      return getBank(i);
    }

    @Override
    public long getItemId(int i) {
      // The position doubles as the id, so the ids are not stable across list changes.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      ViewHolder viewHolder;
      // A row is built only when there is no view to recycle, and its ViewHolder is stored in the
      // tag for reuse.
      if (view == null) {
        LinearLayout linearLayout = new LinearLayout(PaymentSettingsActivity.this);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        // Orientation 0 is horizontal.
        linearLayout.setOrientation(0);
        TextView textView = new TextView(PaymentSettingsActivity.this);
        // Weight 1 gives the title the leftover width, while the button's weight 0 keeps it at its
        // own size.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1.0f));
        // Gravity 16 is CENTER_VERTICAL.
        textView.setGravity(16);
        int padding = DimensionUtil.dpToPx(PaymentSettingsActivity.this, 5);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(18.0f);
        Button button = new Button(PaymentSettingsActivity.this);
        button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.0f));
        button.setText(Strings.bankButtonLabel);
        linearLayout.addView(textView);
        linearLayout.addView(button);
        viewHolder = new ViewHolder();
        viewHolder.actionButton = button;
        viewHolder.title = textView;
        linearLayout.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) view.getTag();
      }
      getBank(i);
      TextView titleView = viewHolder.title;
      new StringBuilder().append("<b>");
      // The row's bank is never resolved, so its label cannot be built and this always throws.
      throw null;
    }
  }

  /**
   * Caches a row's title and button so recycled rows skip rebuilding them.
   */
  private class ViewHolder {
    Button actionButton;
    TextView title;

    private ViewHolder() {
    }
  }
}
