/*
 * Binds a precipitation block: a RelativeLayout root that holds a collapse image, an alert text, a
 * graph container, a splash icon, an amount button and a FluidPrecipChart. There is no inflate, so
 * bind on an existing view is the only way to create the binding. bind looks up the six children
 * in order and returns the binding only when each one is found. The first missing id ends the
 * lookup and is reported in a NullPointerException.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.views.widget.FluidPrecipChart;

import nl.weerplaza.app.R;

public final class PrecipBlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView collapseImage;

  @NonNull
  public final TextView graphAlertText;

  @NonNull
  public final LinearLayout graphContainer;

  @NonNull
  public final ImageView graphSplashIcon;

  @NonNull
  public final Button precipAmountButton;

  /**
   * A custom chart view found under precip_chart. The view declared there must be a
   * FluidPrecipChart for the assignment in bind to work.
   */
  @NonNull
  public final FluidPrecipChart precipChart;

  private PrecipBlockBinding(@NonNull RelativeLayout rootView, @NonNull ImageView collapseImage,
      @NonNull TextView graphAlertText, @NonNull LinearLayout graphContainer,
      @NonNull ImageView graphSplashIcon, @NonNull Button precipAmountButton,
      @NonNull FluidPrecipChart precipChart) {
    this.rootView = rootView;
    this.collapseImage = collapseImage;
    this.graphAlertText = graphAlertText;
    this.graphContainer = graphContainer;
    this.graphSplashIcon = graphSplashIcon;
    this.precipAmountButton = precipAmountButton;
    this.precipChart = precipChart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root is cast to RelativeLayout only after all six lookups succeed. A root of another type
   * with all children present therefore fails with a ClassCastException, not the missing-view
   * error.
   */
  @NonNull
  public static PrecipBlockBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order decides the report: if both collapse and precip_chart are missing, only collapse is
      // named.
      id = R.id.collapse;
      ImageView collapseImage = ViewBindings.findChildViewById(rootView, id);
      if (collapseImage == null) {
        break missingId;
      }

      id = R.id.graph_alert_text;
      TextView graphAlertText = ViewBindings.findChildViewById(rootView, id);
      if (graphAlertText == null) {
        break missingId;
      }

      id = R.id.graph_container;
      LinearLayout graphContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphContainer == null) {
        break missingId;
      }

      id = R.id.graph_splash_icon;
      ImageView graphSplashIcon = ViewBindings.findChildViewById(rootView, id);
      if (graphSplashIcon == null) {
        break missingId;
      }

      id = R.id.precip_amount;
      Button precipAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (precipAmountButton == null) {
        break missingId;
      }

      id = R.id.precip_chart;
      FluidPrecipChart precipChart = ViewBindings.findChildViewById(rootView, id);
      if (precipChart == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view.
      return new PrecipBlockBinding((RelativeLayout) rootView, collapseImage, graphAlertText,
          graphContainer, graphSplashIcon, precipAmountButton, precipChart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
