/*
 * An applet animates a gimbal by cycling through frame images gi1 to gi25. It rests on frame 13
 * and turns toward frame 25 or frame 1 when the Right or Left button is pressed. init loads the
 * frames, builds a canvas above three buttons and starts a thread. The button handler and the
 * thread share counter, inc, anim and dir under the applet's lock. About every 100 ms the thread
 * steps the frame index and repaints through an offscreen image.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;

public class Gimbal extends Applet
{
  int counter;
  int inc;
  /**
   * Counts steps since the last button press; once it reaches 12 (or -12 when dir is -1), the
   * thread sets inc to 0 and the motion stops.
   */
  int anim;
  int dir;

  Dispnl dispnl;
  Image offscreenImg;
  Graphics offscreenGraphics;
  
  static class Dispnl extends Panel
  {
  
    static class Conpnl extends Panel
    {
      Button bleft;
      Button brset;
      Button bright;
      private Dispnl dispnl;

      Conpnl(Dispnl dispnl)
      {
	this.dispnl = dispnl;
	setLayout(new GridLayout(1, 3, 5, 5));
	bleft = new Button("Left");
	bleft.setBackground(Color.blue);
	bleft.setForeground(Color.white);
	brset = new Button("Reset");
	brset.setBackground(Color.white);
	brset.setForeground(Color.blue);
	bright = new Button("Right");
	bright.setBackground(Color.red);
	bright.setForeground(Color.white);
	add(bleft);
	add(brset);
	add(bright);
      }

      public boolean action(Event event, Object obj)
      {
	if(event.target instanceof Button)
	{
	  String str = (String)obj;
	  // Under the lock the thread steps with, so a press never lands between two parts of a step.
	  synchronized(dispnl.gimbal)
	  {
	    if(str.equals("Reset"))
	    {
	      dispnl.gimbal.inc = 0;
	      dispnl.gimbal.anim = 0;
	      dispnl.gimbal.counter = 13;
	    }
	    if(str.equals("Left"))
	    {
	      // Starts one frame past the centre because the thread adds inc before it reads the
	      // frame, so the first frame shown is 13.
	      dispnl.gimbal.counter = 14;
	      dispnl.gimbal.inc = -1;
	      dispnl.gimbal.anim = 0;
	      dispnl.gimbal.dir = -1;
	    }
	    if(str.equals("Right"))
	    {
	      dispnl.gimbal.counter = 12;
	      dispnl.gimbal.inc = 1;
	      dispnl.gimbal.anim = 0;
	      dispnl.gimbal.dir = 1;
	    }
	  }
	  return true;
	} else
	{
	  return false;
	}
      }

    }

    static class Pic extends Canvas
      implements Runnable
    {

      Image displimg;
      Thread runner;
      private Dispnl dispnl;

      Pic(Dispnl dispnl)
      {
	this.dispnl = dispnl;
	setBackground(Color.white);
	runner = null;
	displimg = dispnl.gimbal.getImage(dispnl.gimbal.getCodeBase(), "gi13.gif");
      }

      public void start()
      {
        if(runner == null)
        {
          runner = new Thread(this);
          runner.start();
        }
      }

      public void run()
      {
	do
	{
	  synchronized(dispnl.gimbal)
	  {
	    // The step is added before the stop check, so the motion runs 13 steps. For Right, counter
	    // goes 12 to 13 with anim 0 to 1, and so on. When anim is 12 the counter becomes 25, inc
	    // drops to 0 and frame 25 stays.
	    dispnl.gimbal.counter += dispnl.gimbal.inc;
	    if(dispnl.gimbal.anim == 12 && dispnl.gimbal.dir == 1)
	      dispnl.gimbal.inc = 0;
	    if(dispnl.gimbal.anim == -12 && dispnl.gimbal.dir == -1)
	      dispnl.gimbal.inc = 0;
	    dispnl.gimbal.anim += dispnl.gimbal.inc;
	    displimg = dispnl.gimbal.animg[dispnl.gimbal.counter];
	  }
	  try
	  {
	    Thread.sleep(100L);
	  }
	  catch(InterruptedException e) { return; }
	  dispnl.pic.repaint();
	} while(true);
      }

      /**
       * Skips the default background clear before painting, so frames swap without a blank flash.
       */
      public void update(Graphics g)
      {
	dispnl.pic.paint(g);
      }

      public void paint(Graphics g)
      {
	// Draws the frame into the buffer, which is sized to the whole applet, then copies the buffer
	// to the canvas.
	dispnl.gimbal.offscreenGraphics.drawImage(displimg, 0, 0, this);
	g.drawImage(dispnl.gimbal.offscreenImg, 0, 0, this);
      }
    }
    
    private Gimbal gimbal;
    Pic pic;
    Conpnl conpnl;

    Dispnl(Gimbal gimbal)
    {
      this.gimbal = gimbal;
      setLayout(new BorderLayout(5, 5));
      pic = new Pic(this);
      conpnl = new Conpnl(this);
      add("Center", pic);
      add("South", conpnl);
    }
  }
  
  Image animg[];
  
  public Gimbal()
  {
    // Holds frames at indexes 1 to 25 to match the file numbers; index 0 is never filled.
    animg = new Image[30];
  }

  public void init()
  {
    for(int i = 1; i <= 25; i++)
      animg[i] = getImage(getCodeBase(), "gi" + i + ".gif");

    offscreenImg = createImage(size().width, size().height);
    offscreenGraphics = offscreenImg.getGraphics();
    setLayout(new GridLayout(1, 1, 5, 5));
    dispnl = new Dispnl(this);
    add(dispnl);
    counter = 13;
    inc = 0;
    anim = 0;
    dir = 1;

    dispnl.pic.start();
  }

  public void destroy()
  {
    // Ends the animation thread: its sleep throws and run returns.
    dispnl.pic.runner.interrupt();
  }
}
