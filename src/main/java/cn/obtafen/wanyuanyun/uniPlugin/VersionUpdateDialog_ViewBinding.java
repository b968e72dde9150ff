/*
 * Connects VersionUpdateDialog's fields and click handlers to the views of an inflated layout, and
 * undoes that on unbind. The constructor finds each view by id and casts it into the matching
 * field. For the five clickable views it also keeps a reference and sets a listener that calls the
 * dialog. The force, normal and retry texts call updateApp, the cancel text calls updateCancel,
 * and the close image calls closeDialog. unbind nulls the same fields and removes those listeners,
 * after which this binding cannot be used again.
 */
package cn.obtafen.wanyuanyun.uniPlugin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.obtafen.wanyuanyun.R;

public class VersionUpdateDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private VersionUpdateDialog target;

  /**
   * The clickable views are kept here as well as on the target, so unbind can still remove their
   * listeners after it has nulled the target's fields.
   */
  private View updateForceTvView;
  private View updateCancelTvView;
  private View updateNorTvView;
  private View updateRetryTvView;
  private View closeBtnView;

  public VersionUpdateDialog_ViewBinding(VersionUpdateDialog target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes these lookups throw; the quoted text names
    // the field, and any bound method, in that error.
    target.updateVersionTv = Utils.findRequiredViewAsType(source, R.id.update_version_tv, "field 'updateVersionTv'", TextView.class);
    target.updateContentTv = Utils.findRequiredViewAsType(source, R.id.update_content_tv, "field 'updateContentTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.update_force_tv, "field 'updateForceTv' and method 'updateApp'");
    target.updateForceTv = Utils.castView(view, R.id.update_force_tv, "field 'updateForceTv'", TextView.class);
    updateForceTvView = view;
    // A debouncing listener ignores a second tap that arrives before the first is handled, so a
    // quick double tap does not run updateApp twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp(p0);
      }
    });
    target.updateForceLl = Utils.findRequiredViewAsType(source, R.id.update_force_ll, "field 'updateForceLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.update_cancel_tv, "field 'updateCancelTv' and method 'updateCancel'");
    target.updateCancelTv = Utils.castView(view, R.id.update_cancel_tv, "field 'updateCancelTv'", TextView.class);
    updateCancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_nor_tv, "field 'updateNorTv' and method 'updateApp'");
    target.updateNorTv = Utils.castView(view, R.id.update_nor_tv, "field 'updateNorTv'", TextView.class);
    updateNorTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp(p0);
      }
    });
    target.updateNorLl = Utils.findRequiredViewAsType(source, R.id.update_nor_ll, "field 'updateNorLl'", LinearLayout.class);
    target.updateProgressBar = Utils.findRequiredViewAsType(source, R.id.update_progress_bar, "field 'updateProgressBar'", ProgressBar.class);
    target.updateProgressTv = Utils.findRequiredViewAsType(source, R.id.update_progress_tv, "field 'updateProgressTv'", TextView.class);
    target.updateProgressLl = Utils.findRequiredViewAsType(source, R.id.update_progress_ll, "field 'updateProgressLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.update_retry_tv, "field 'updateRetryTv' and method 'updateApp'");
    target.updateRetryTv = Utils.castView(view, R.id.update_retry_tv, "field 'updateRetryTv'", TextView.class);
    updateRetryTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp(p0);
      }
    });
    target.updateRetryLl = Utils.findRequiredViewAsType(source, R.id.update_retry_ll, "field 'updateRetryLl'", LinearLayout.class);
    target.updateOverTv = Utils.findRequiredViewAsType(source, R.id.update_over_tv, "field 'updateOverTv'", TextView.class);
    target.updateOverLl = Utils.findRequiredViewAsType(source, R.id.update_over_ll, "field 'updateOverLl'", LinearLayout.class);
    // The close image is the only clickable view whose handler takes no view argument.
    view = Utils.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'closeDialog'");
    target.closeBtn = Utils.castView(view, R.id.close_btn, "field 'closeBtn'", ImageView.class);
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    VersionUpdateDialog target = this.target;
    // Checked before anything is touched, so a repeated unbind fails without changing state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateVersionTv = null;
    target.updateContentTv = null;
    target.updateForceTv = null;
    target.updateForceLl = null;
    target.updateCancelTv = null;
    target.updateNorTv = null;
    target.updateNorLl = null;
    target.updateProgressBar = null;
    target.updateProgressTv = null;
    target.updateProgressLl = null;
    target.updateRetryTv = null;
    target.updateRetryLl = null;
    target.updateOverTv = null;
    target.updateOverLl = null;
    target.closeBtn = null;

    // Each listener captured the dialog, so clearing them stops the views from keeping it
    // reachable.
    updateForceTvView.setOnClickListener(null);
    updateForceTvView = null;
    updateCancelTvView.setOnClickListener(null);
    updateCancelTvView = null;
    updateNorTvView.setOnClickListener(null);
    updateNorTvView = null;
    updateRetryTvView.setOnClickListener(null);
    updateRetryTvView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
  }
}
