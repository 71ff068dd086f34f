/*
 * Holds the views of the activity_base layout, found by id, so the screen code can reach the app
 * bar, toolbar, bottom button list, fragment holder and overlay container without looking them up
 * again. inflate builds the view tree and passes its root to bind. bind looks up each required
 * child and builds the holder. The constructor is private, so bind is the only way to get an
 * instance, and every field is set once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.photovault.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for activity_base. contraintRoot is the layout root itself.
 */
public final class ActivityBaseBinding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot; bind passes the same ConstraintLayout for this
   * field and for contraintRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView bottomButtonsList;

  @NonNull
  public final ConstraintLayout contraintRoot;

  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBaseBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView bottomButtonsList, @NonNull ConstraintLayout contraintRoot,
      @NonNull FrameLayout fragmentHolder, @NonNull FrameLayout overlayContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomButtonsList = bottomButtonsList;
    this.contraintRoot = contraintRoot;
    this.fragmentHolder = fragmentHolder;
    this.overlayContainer = overlayContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout params in the root's XML are not applied until the root
   * is added to a container.
   */
  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so the parent still supplies layout
    // params while addView below does the attaching. inflate then returns the layout root rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches. When one comes back null, the break leaves the block
    // with id naming that view, so the message below can report it.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_buttons_list;
      RecyclerView bottomButtonsList = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonsList == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here instead of the missing-view error.
      ConstraintLayout contraintRoot = (ConstraintLayout) rootView;

      id = R.id.fragment_holder;
      FrameLayout fragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHolder == null) {
        break missingId;
      }

      id = R.id.overlay_container;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityBaseBinding((ConstraintLayout) rootView, appBar, bottomButtonsList,
          contraintRoot, fragmentHolder, overlayContainer, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
