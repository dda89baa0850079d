package s0;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener
{
  private   final Dialog    dialog;
  private   final int       contentLeft;
  private   final int       contentTop;
  private   final int       touchSlop;

  /**
   * Constructor.
   *
   * @param dialog        The dialog to handle the event.
   * @param contentArea   Its left and top offset the bounds of the content view.
   */
  public OutsideTouchListener(Dialog dialog, Rect contentArea)
  {
    this.dialog       = dialog;
    // Only the left and top offsets are kept. The size comes from the content view at each touch.
    this.contentLeft  = contentArea.left;
    this.contentTop   = contentArea.top;
    this.touchSlop    = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean result;
    int x, y;
    MotionEvent copy;
    View contentArea;
    RectF bounds;

    contentArea = view.findViewById(android.R.id.content);
    x = contentArea.getLeft() + contentLeft;
    y = contentArea.getTop() + contentTop;
    bounds = new RectF(x, y, x + contentArea.getWidth(), y + contentArea.getHeight());
    // A touch inside the content bounds returns false so the event is handled normally.
    if (false == bounds.contains(event.getX(), event.getY()))
    {
      copy = MotionEvent.obtain(event);
      if (  MotionEvent.ACTION_UP == event.getAction() )
      {
        // A release outside the content becomes ACTION_OUTSIDE for the Dialog.
        copy.setAction(MotionEvent.ACTION_OUTSIDE);
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
      {
                // Prior API 28 we set the event to ACTION_DOWN, placed
                // just beyond the touch slop, to indicate we are outside the Dialog.
        copy.setAction(MotionEvent.ACTION_DOWN);
        // This overrides any ACTION_OUTSIDE set above. A location of -touchSlop - 1 on both axes
        // lies past the window slop, so the Dialog's bounds check sees the touch as outside.
        copy.setLocation(-touchSlop - 1, -touchSlop - 1);
      }
      view.performClick();
      result = dialog.onTouchEvent(copy);
      copy.recycle();
    }
    else
    {
      result = false;
    }
    return result;
  }


}
