/*
 * Shows a custom dialog with an optional title, an animated progress image, an optional message,
 * up to three buttons and an optional custom view, all read from an AlertParams object. Builder
 * fills an AlertParams, and create() hands it to the dialog with the cancel and key settings
 * applied. The views are built only in onCreate, which stores the window and then runs initLayout,
 * so the params are read at that point rather than when the dialog is constructed. A button click
 * becomes a Message for a DialogHandler on the main looper, which calls the stored listener and
 * then, if dismissOnClick is set, dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.baseuiframework.R;

import fonts.FontUtils;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class ProgressAlertDialog extends Dialog implements DialogInterface
{
  public Context context;
  public TextView titleView;
  public TextView messageView;
  public View titlePanel;
  public View contentPanel;
  public View buttonPanel;
  public ImageView iconView;
  public ImageView progressView;
  public Button neutralButton;
  public Button negativeButton;
  public Button positiveButton;
  /**
   * Template Messages built by setButton; null means that button has no listener, so a click on it
   * can only dismiss.
   */
  public Message positiveMessage;
  public Message neutralMessage;
  public Message negativeMessage;
  public Handler handler;
  public View padding12;
  public View padding23;
  public Window window;
  /**
   * When true, every button click, with or without a listener, also queues a dismiss message whose
   * what is 1.
   */
  public boolean dismissOnClick = true;
  // Consumes the search key (key code 84)
  public static final OnKeyListener searchKeyListener = new OnKeyListener()
  {
    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
      if (84 == paramInt)
        return true;
      return false;
    }
  };
  public static final OnClickListener dismissListener = new OnClickListener()
  {
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      paramDialogInterface.dismiss();
    }
  };
  public View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    public void onClick(View paramView)
    {
      Message localMessage = null;
      // Message.obtain copies the stored template because the queue recycles a sent message after
      // handling it; the template itself stays reusable for later clicks.
      if ((paramView == positiveButton) && (positiveMessage != null))
        localMessage = Message.obtain(positiveMessage);
      else if ((paramView == neutralButton) && (neutralMessage != null))
        localMessage = Message.obtain(neutralMessage);
      else if ((paramView == negativeButton) && (negativeMessage != null))
        localMessage = Message.obtain(negativeMessage);
      if (localMessage != null)
        localMessage.sendToTarget();
      // Queued after the listener message on the same handler, so the listener runs before the
      // dialog is dismissed.
      if (dismissOnClick)
        handler.obtainMessage(1, ProgressAlertDialog.this).sendToTarget();
    }
  };
  /**
   * The same object the Builder filled; the Builder keeps its reference, and the dialog reads it
   * only when onCreate runs.
   */
  public AlertParams params;

  public ProgressAlertDialog(Context context, AlertParams params)
  {
    super(context);
    this.context = context;
    this.params = params;
    // The handler holds the dialog weakly and runs on the main looper, so button listeners are
    // called on the UI thread.
    this.handler = new DialogHandler(this);
    Log.d("ProgressAlertDialog", "ProgressAlertDialog Constructor with attrs");
  }

  /**
   * Builds a dialog with no buttons: the null click listener makes createWithListeners skip the
   * negative button, so the empty label is never shown.
   */
  public static ProgressAlertDialog create(Context paramContext, CharSequence paramCharSequence1, CharSequence paramCharSequence2, boolean paramBoolean1, boolean paramBoolean2)
  {
    return createWithListeners(paramContext, paramCharSequence1, paramCharSequence2, paramBoolean1, paramBoolean2, null, "", null);
  }

  /**
   * A null title leaves the title panel hidden, and a null message is not set at all. The only
   * button this can add is the negative one, with style 1, and only when a click listener is
   * given.
   */
  public static ProgressAlertDialog createWithListeners(Context paramContext, CharSequence paramCharSequence1, CharSequence paramCharSequence2, boolean paramBoolean1, boolean paramBoolean2, OnCancelListener paramOnCancelListener, CharSequence paramCharSequence3, OnClickListener paramOnClickListener)
  {
    Builder localBuilder = new Builder(paramContext);
    localBuilder.setTitle(paramCharSequence1);
    if(paramCharSequence2 != null)
    	localBuilder.setMessage(paramCharSequence2);
    localBuilder.setCancelable(paramBoolean2);
    localBuilder.setOnCancelListener(paramOnCancelListener);
    if (paramOnClickListener != null)
      localBuilder.setNegativeButton(paramCharSequence3,1, paramOnClickListener);
    localBuilder.setOnKeyListener(searchKeyListener);
    ProgressAlertDialog localProgressAlertDialog = localBuilder.create();
    // Repeats what create() already applied from the builder's key listener; either call alone
    // keeps the search key consumed.
    localProgressAlertDialog.setOnKeyListener(searchKeyListener);
    return localProgressAlertDialog;
  }

  /**
   * setBackgroundResource can replace a view's padding with the drawable's own padding, so the
   * four values are read first and written back after; a button with 16 px left padding keeps 16
   * px under the new selector.
   */
  public static void setPaddingBackground(View paramView, int paramInt)
  {
    // Save the padding of the the alert dialog
    int top = paramView.getPaddingTop();
    int bottom = paramView.getPaddingBottom();
    int left = paramView.getPaddingLeft();
    int right = paramView.getPaddingRight();

    // Set the button background.
    paramView.setBackgroundResource(paramInt);

    // Restore the padding
    paramView.setPadding(left, top, right, bottom);
  }

  /**
   * requestWindowFeature has to come before setContentView, which the framework enforces. The
   * setup steps then look up views in the inflated layout, and setupCustomPanel also reads the
   * window field, so this runs only after onCreate has assigned it.
   */
  public void initLayout()
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.progress_alert_dialog_primary);
    setupTitle();
    setupProgress();
    setupMessage();
    setupButtons();
    setupCustomPanel();
  }

  /**
   * Each button is shown only when its text is non-null; the counter i tracks how many are shown
   * so the spacer views between them can be switched on.
   */
  public final void setupButtons()
  {
    buttonPanel = findViewById(R.id.button_panel);
    positiveButton = ((Button)findViewById(R.id.button1));
    positiveButton.setTypeface(FontUtils.getTypeface(context));
    negativeButton = ((Button)findViewById(R.id.button2));
    negativeButton.setTypeface(FontUtils.getTypeface(context));
    neutralButton = ((Button)findViewById(R.id.button3));
    neutralButton.setTypeface(FontUtils.getTypeface(context));

    padding12 = findViewById(R.id.padding12);
    padding23 = findViewById(R.id.padding23);
    // All three texts null: hide the whole panel and return without attaching any click listener.
    if ((AlertParams.getPositiveText(params) == null) && (AlertParams.getNegativeText(params) == null) && (AlertParams.getNeutralText(params) == null))
    {
      if (buttonPanel != null)
      {
        buttonPanel.setVisibility(View.GONE);
      }
      return;
    }
    int i = 0;
    if (AlertParams.getPositiveText(params) != null)
    {
      i++;
      if (positiveButton != null)
      {
        positiveButton.setOnClickListener(buttonClickListener);
        applyButtonStyle(positiveButton, AlertParams.getPositiveStyle(params));
        positiveButton.setText(AlertParams.getPositiveText(params));
        if (AlertParams.getPositiveListener(params) != null)
          setButton(DialogInterface.BUTTON_POSITIVE, AlertParams.getPositiveListener(params));
      }
    }
    else
    {
      positiveButton.setVisibility(View.GONE);
    }

    // The neutral text, style and listener go on negativeButton; setButton stores the
    // BUTTON_NEUTRAL message in negativeMessage, which is exactly the message buttonClickListener
    // sends for negativeButton.
    if (AlertParams.getNeutralText(params) != null)
    {
      i++;
      if (negativeButton != null)
      {
        negativeButton.setOnClickListener(buttonClickListener);
        applyButtonStyle(negativeButton, AlertParams.getNeutralStyle(params));
        negativeButton.setText(AlertParams.getNeutralText(params));
        if (AlertParams.getNeutralListener(params) != null)
          setButton(DialogInterface.BUTTON_NEUTRAL, AlertParams.getNeutralListener(params));
      }
    }
    else
    {
      negativeButton.setVisibility(View.GONE);
    }
    // Likewise the negative text goes on neutralButton, and setButton maps BUTTON_NEGATIVE to
    // neutralMessage, the message sent when neutralButton is clicked.
    if (AlertParams.getNegativeText(params) != null)
    {
      i++;
      if (neutralButton != null)
      {
        neutralButton.setOnClickListener(buttonClickListener);
        neutralButton.setText(AlertParams.getNegativeText(params));
        applyButtonStyle(neutralButton, AlertParams.getNegativeStyle(params));
        if (AlertParams.getNegativeListener(params) != null)
          setButton(DialogInterface.BUTTON_NEGATIVE, AlertParams.getNegativeListener(params));
      }
    }
    else
    {
      neutralButton.setVisibility(View.GONE);
    }

    // Three buttons show both spacers. With two, positive plus either other shows padding12, and
    // neutral plus negative shows padding23. With one, neither spacer is touched, so both keep
    // their layout visibility.
    if (i == 3)
    {
      if (padding23 != null)
        padding23.setVisibility(View.VISIBLE);
      if (padding12 != null)
        padding12.setVisibility(View.VISIBLE);
    }
    else if (i == 2)
    {
      if (AlertParams.getPositiveText(params) != null)
      {
        if (padding12 != null)
          padding12.setVisibility(View.VISIBLE);
      }
      else if ((AlertParams.getNegativeText(params) != null) && (padding23 != null))
        padding23.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null message hides the whole content panel; otherwise the text gets the app typeface, and
   * Linkify turns any web URLs in it into clickable links.
   */
  public final void setupMessage()
  {
    contentPanel = findViewById(R.id.content_panel);
    messageView = ((TextView)findViewById(R.id.message));
    if (AlertParams.getMessage(params) == null)
    {
      if (contentPanel != null)
      {
        contentPanel.setVisibility(View.GONE);
      }
    }
    else
    {
      if (messageView != null)
      {
        messageView.setTypeface(FontUtils.getTypeface(context));
        messageView.setText(AlertParams.getMessage(params));
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
      }
    }
  }

  /**
   * Uses the window stored in onCreate. The custom view fills the custom frame (-1 is MATCH_PARENT
   * for both sizes); with no custom view, the surrounding panel is hidden instead.
   */
  public final void setupCustomPanel()
  {
    if (AlertParams.getCustomView(params) != null)
    {
      FrameLayout localFrameLayout = (FrameLayout)window.findViewById(R.id.custom);
      if (localFrameLayout != null)
        localFrameLayout.addView(AlertParams.getCustomView(params), new ViewGroup.LayoutParams(-1, -1));
    }
    else
    {
      View customPanel = window.findViewById(R.id.customPanel);
      if (customPanel != null)
        customPanel.setVisibility(View.GONE);
    }
  }

  /**
   * The drawable is set as the background first so getBackground returns it; the cast relies on
   * that resource being an animation list, and start() runs the frames as soon as the layout is
   * built.
   */
  public final void setupProgress()
  {
    progressView = ((ImageView)findViewById(R.id.progress));
    progressView.setBackgroundResource(R.drawable.progress_dialog_animation);
    ((AnimationDrawable)progressView.getBackground()).start();
  }

  /**
   * window must be assigned before initLayout because setupCustomPanel reads it.
   */
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    window = getWindow();
    initLayout();
  }

  /**
   * Returning false keeps the dialog from starting a search, alongside searchKeyListener consuming
   * the search key.
   */
  public boolean onSearchRequested()
  {
    return false;
  }

  /**
   * Same pattern as setupMessage: a null title hides the title panel; otherwise the text gets the
   * app typeface and a dark grey color.
   */
  public final void setupTitle()
  {
    titlePanel = findViewById(R.id.title_panel);
    titleView = ((TextView)findViewById(R.id.alert_title));
    iconView = ((ImageView)findViewById(R.id.icon));
    if (AlertParams.getTitle(params) == null)
    {
      if (titlePanel != null)
      {
        titlePanel.setVisibility(View.GONE);
      }
    }
    else
    {
      if (titleView != null)
      {
        titleView.setTypeface(FontUtils.getTypeface(context));
        titleView.setText(AlertParams.getTitle(params));
        titleView.setTextColor(context.getResources().getColor(R.color.grey_dark_text));;
      }
    }
  }

  /**
   * Stores a Message whose what is the button constant and whose obj is the listener;
   * DialogHandler casts obj back and calls it. Any value other than the three button constants
   * throws IllegalArgumentException.
   */
  public final void setButton(int paramInt, OnClickListener paramOnClickListener)
  {
    Message localMessage = handler.obtainMessage(paramInt, paramOnClickListener);
    switch (paramInt)
    {
      case DialogInterface.BUTTON_POSITIVE:
        positiveMessage = localMessage;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        neutralMessage = localMessage;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        negativeMessage = localMessage;
        break;
      default:
        throw new IllegalArgumentException("Button does not exist");
    }
  }

  /**
   * Styles 0 and 1 give the same look: a selector background with the padding kept, dark grey text
   * and a bold typeface (style 1). Any other value throws, so button styles in the params must be
   * 0 or 1.
   */
  public final void applyButtonStyle(Button paramButton, int paramInt)
  {
    switch (paramInt)
    {
      case 0:
        setPaddingBackground(paramButton, R.drawable.selector_rectangle_lwhite_white);
        paramButton.setTextColor(ContextCompat.getColor(context,R.color.grey_dark_text));;
        paramButton.setTypeface(null, 1);
        break;
      case 1:
        setPaddingBackground(paramButton, R.drawable.selector_rectangle_lwhite_white);
        paramButton.setTextColor(ContextCompat.getColor(context,R.color.grey_dark_text));;
        paramButton.setTypeface(null, 1);
        break;
      default:
        throw new IllegalArgumentException("Unsupported button style" + paramInt);
    }
  }

  /**
   * Every setter writes into one AlertParams and returns the builder for chaining; create() passes
   * that same object on, so dialogs created by one builder share it.
   */
  public static class Builder
  {
    public ProgressAlertDialog.AlertParams params;
    public Context context;

    public Builder(Context paramContext)
    {
      context = paramContext;
      params = new ProgressAlertDialog.AlertParams();
    }

    public ProgressAlertDialog create()
    {
      ProgressAlertDialog localProgressAlertDialog = new ProgressAlertDialog(context, params);
      // A cancelable dialog is also made to cancel on a touch outside it.
      localProgressAlertDialog.setCancelable(ProgressAlertDialog.AlertParams.isCancelable(params));
      if (ProgressAlertDialog.AlertParams.isCancelable(params))
        localProgressAlertDialog.setCanceledOnTouchOutside(true);
      localProgressAlertDialog.setOnCancelListener(ProgressAlertDialog.AlertParams.getCancelListener(params));
      if (ProgressAlertDialog.AlertParams.getKeyListener(params) != null)
        localProgressAlertDialog.setOnKeyListener(ProgressAlertDialog.AlertParams.getKeyListener(params));
      return localProgressAlertDialog;
    }

    public ProgressAlertDialog.Builder setCancelable(boolean paramBoolean)
    {
    
        ProgressAlertDialog.AlertParams.setCancelable(params, paramBoolean);
      return this;
    }

    public ProgressAlertDialog.Builder setMessage(CharSequence paramCharSequence)
    {
      ProgressAlertDialog.AlertParams.setMessage(params, paramCharSequence);
      return this;
    }

    /**
     * Stores the text, listener and style together; a style other than 0 or 1 makes
     * applyButtonStyle throw when the dialog's layout is built.
     */
    public ProgressAlertDialog.Builder setNegativeButton(CharSequence paramCharSequence, int paramInt, OnClickListener paramOnClickListener)
    {
      ProgressAlertDialog.AlertParams.setNegativeText(params, paramCharSequence);
      ProgressAlertDialog.AlertParams.setNegativeListener(params, paramOnClickListener);
      ProgressAlertDialog.AlertParams.setNegativeStyle(params, paramInt);
      return this;
    }

    public ProgressAlertDialog.Builder setOnCancelListener(OnCancelListener paramOnCancelListener)
    {
      ProgressAlertDialog.AlertParams.setCancelListener(params, paramOnCancelListener);
      return this;
    }

    public ProgressAlertDialog.Builder setOnKeyListener(OnKeyListener paramOnKeyListener)
    {
      ProgressAlertDialog.AlertParams.setKeyListener(params, paramOnKeyListener);
      return this;
    }

    public ProgressAlertDialog.Builder setTitle(CharSequence paramCharSequence)
    {
      ProgressAlertDialog.AlertParams.setTitle(params, paramCharSequence);
      return this;
    }
  }

  /**
   * Plain holder that the dialog reads through static accessors taking the instance. Its defaults
   * are cancelable, positive style 0, and neutral and negative style 1. Each setter returns the
   * value it stored.
   */
  public static class AlertParams {
 
public CharSequence title;
    
    public CharSequence message;
    
    public int dialogType = 1;

    public CharSequence positiveText;

    public DialogInterface.OnClickListener positiveListener;
    
    public int positiveStyle = 0;

    public CharSequence neutralText;

    public DialogInterface.OnClickListener neutralListener;
    
    public int neutralStyle = 1;

    public CharSequence negativeText;

    public DialogInterface.OnClickListener negativeListener;

    public int negativeStyle = 1;

    public boolean cancelable = true;
    
    public boolean canceledOnTouchOutside = false;

    public DialogInterface.OnCancelListener cancelListener;
    
    public DialogInterface.OnKeyListener keyListener;

    public View customView;

    

    /**
     * @return the negativeStyle of this object
     */
    public static int getNegativeStyle(AlertParams params) {
      return params.negativeStyle;
    }

    /**
     * @param negativeStyle set the negativeStyle of this object
     */
    public static int setNegativeStyle(AlertParams params, int negativeStyle) {
      params.negativeStyle = negativeStyle;
      return negativeStyle;
    }

    /**
     * @return the negativeListener of this object
     */
    public static DialogInterface.OnClickListener getNegativeListener(AlertParams params) {
      return params.negativeListener;
    }

    /**
     * @param negativeListener set the negativeListener of this object
     */
    public static DialogInterface.OnClickListener setNegativeListener(AlertParams params, DialogInterface.OnClickListener negativeListener) {
      params.negativeListener = negativeListener;
      return negativeListener;
    }

    /**
     * @return the negativeText of this object
     */
    public static CharSequence getNegativeText(AlertParams params) {
      return params.negativeText;
    }

    public static int getNeutralStyle(AlertParams params) {
      return params.neutralStyle;
    }

    public static DialogInterface.OnClickListener getNeutralListener(AlertParams params) {
      return params.neutralListener;
    }

    public static CharSequence getNeutralText(AlertParams params) {
      return params.neutralText;
    }

    public static CharSequence setNegativeText(AlertParams params, CharSequence negativeText) {
      params.negativeText = negativeText;
      return negativeText;
    }
    
    /**
     * @return the title of this object
     */
    public static CharSequence getTitle(AlertParams params) {
      return params.title;
    }

    /**
     * @param title set the title of this object
     */
    public static CharSequence setTitle(AlertParams params, CharSequence title) {
      params.title = title;
      return title;
    }

    /**
     * @return the cancelable of this object
     */
    public static boolean isCancelable(AlertParams params) {
      return params.cancelable;
    }

    /**
     * @param cancelable set the cancelable of this object
     */
    public static boolean setCancelable(AlertParams params, boolean cancelable) {
      params.cancelable = cancelable;
      return cancelable;
    }
    
    /**
     * @return the cancelListener of this object
     */
    public static DialogInterface.OnCancelListener getCancelListener(AlertParams params) {
      return params.cancelListener;
    }

    /**
     * @param cancelListener set the cancelListener of this object
     */
    public static DialogInterface.OnCancelListener setCancelListener(AlertParams params, DialogInterface.OnCancelListener cancelListener) {
      params.cancelListener = cancelListener;
      return cancelListener;
    }
    /**
     * @return the keyListener of this object
     */
    public static DialogInterface.OnKeyListener getKeyListener(AlertParams params) {
      return params.keyListener;
    }

    /**
     * @param keyListener set the keyListener of this object
     */
    public static DialogInterface.OnKeyListener setKeyListener(AlertParams params, DialogInterface.OnKeyListener keyListener) {
      params.keyListener = keyListener;
      return keyListener;
    }
    
    /**
     * @return the customView of this object
     */
    public static View getCustomView(AlertParams params) {
      return params.customView;
    }

    /**
     * @return the message of this object
     */
    public static CharSequence getMessage(AlertParams params) {
      return params.message;
    }

    /**
     * @param message set the message of this object
     */
    public static CharSequence setMessage(AlertParams params, CharSequence message) {
      params.message = message;
      return message;
    }
    
    /**
     * @return the positiveText of this object
     */
    public static CharSequence getPositiveText(AlertParams params) {
      return params.positiveText;
    }
    
    public static int getPositiveStyle(AlertParams params) {
      return params.positiveStyle;
    }
    
    public static DialogInterface.OnClickListener getPositiveListener(AlertParams params) {
      return params.positiveListener;
    }
}

  /**
   * Holds the dialog weakly so a queued message does not keep it alive; once it has been
   * collected, a button listener receives null as its dialog.
   */
  public static final class DialogHandler extends Handler
  {
    public WeakReference<DialogInterface> dialogRef;

    public DialogHandler(DialogInterface paramAlertDialog)
    {
      super(Looper.getMainLooper());
      dialogRef = new WeakReference<>(paramAlertDialog);
    }

    public void handleMessage(Message paramMessage)
    {
      // The button constants are -1, -2 and -3, so 1 for dismiss cannot clash with them; a dismiss
      // message carries the dialog itself in obj rather than using the weak reference.
      switch (paramMessage.what)
      {
      case DialogInterface.BUTTON_POSITIVE:
      case DialogInterface.BUTTON_NEGATIVE:
      case DialogInterface.BUTTON_NEUTRAL:
        ((DialogInterface.OnClickListener)paramMessage.obj).onClick(dialogRef.get(), paramMessage.what);
        break;
      case 1:
        ((DialogInterface)paramMessage.obj).dismiss();
      }
    }
  }
}
