/*
 * A color picker flag that shows the current color's hex code with a leading # and paints a tile
 * in that color on each refresh. Its two views are looked up in field initializers, which run only
 * after the FlagView constructor returns.
 */
package com.sybenia.gesturelock.Ui;

import android.content.Context;
import android.widget.TextView;

import com.sybenia.gesturelock.R;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

public class FlagColorView
  extends FlagView
{
  private TextView colorCodeText = (TextView)findViewById(R.id.flag_color_code);
  private AlphaTileView colorTile = (AlphaTileView)findViewById(R.id.flag_color_layout);
  
  public FlagColorView(Context context, int layout)
  {
    super(context, layout);
  }
  
  public void onRefresh(ColorEnvelope colorEnvelope)
  {
    this.colorCodeText.setText("#" + colorEnvelope.getHexCode());
    this.colorTile.setPaintColor(colorEnvelope.getColor());
  }
}
