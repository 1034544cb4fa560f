package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
   protected void paint(Graphics g)
   {
   }
}
