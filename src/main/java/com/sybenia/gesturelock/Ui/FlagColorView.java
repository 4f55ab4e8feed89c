package com.sybenia.gesturelock.Ui;

import android.content.Context;
import android.widget.TextView;

import com.sybenia.gesturelock.R;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.a_2;

/**
 * Shows the chosen color as hex text and as a painted tile.
 */
public class FlagColorView
  extends com.skydoves.colorpickerview.a.b
{
  /**
   * These lookups run during field initialisation, after the super constructor has set up the
   * view.
   */
  private TextView colorCodeText = (TextView)findViewById(R.id.flag_color_code);
  private AlphaTileView colorTile = (AlphaTileView)findViewById(R.id.flag_color_layout);
  
  public FlagColorView(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
  }
  
  public void a(a_2 parama_2)
  {
    // The hex text is prefixed with a hash sign.
    this.colorCodeText.setText("#" + parama_2.b());
    this.colorTile.setPaintColor(parama_2.a());
  }
}
