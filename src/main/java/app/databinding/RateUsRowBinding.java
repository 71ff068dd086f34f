/*
 * Wraps the views of the row_rate_us layout: both inflate methods build the tree from that layout
 * and pass its root to bind. bind resolves five required children by ID into final fields
 * alongside the ConstraintLayout root. Binding happens once per view tree, and the returned object
 * only hands those references back.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;

public final class RateUsRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView promoImage;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView maybeLaterText;

  @NonNull
  public final TextView noThanksText;

  @NonNull
  public final TextView promoText;

  private RateUsRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView promoImage, @NonNull TextView actionText,
      @NonNull TextView maybeLaterText, @NonNull TextView noThanksText,
      @NonNull TextView promoText) {
    this.rootView = rootView;
    this.promoImage = promoImage;
    this.actionText = actionText;
    this.maybeLaterText = maybeLaterText;
    this.noThanksText = noThanksText;
    this.promoText = promoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself; the root is added to parent only when
   * attachToParent is true, which therefore needs a non-null parent. The single-argument overload
   * passes null and false.
   */
  @NonNull
  public static RateUsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_rate_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order: img_promo, tv_action, tv_maybe_later, tv_no_thanks,
    // tv_promo_text. If, say, tv_action and tv_promo_text are both absent, the break happens at
    // tv_action and the exception names only that ID.
    missingId: {
      id = R.id.img_promo;
      AppCompatImageView promoImage = ViewBindings.findChildViewById(rootView, id);
      if (promoImage == null) {
        break missingId;
      }

      id = R.id.tv_action;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.tv_maybe_later;
      TextView maybeLaterText = ViewBindings.findChildViewById(rootView, id);
      if (maybeLaterText == null) {
        break missingId;
      }

      id = R.id.tv_no_thanks;
      TextView noThanksText = ViewBindings.findChildViewById(rootView, id);
      if (noThanksText == null) {
        break missingId;
      }

      id = R.id.tv_promo_text;
      TextView promoText = ViewBindings.findChildViewById(rootView, id);
      if (promoText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new RateUsRowBinding((ConstraintLayout) rootView, promoImage, actionText,
          maybeLaterText, noThanksText, promoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
