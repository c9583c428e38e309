/*
 * Runs the Gimbal applet in a real AWT frame and checks which animation image it shows. Before
 * each test, startApplet builds a fresh frame and applet and fills the frame and gimbal fields
 * that every helper and test reads; after each test, the frame is disposed. Buttons are pressed
 * through the event queue. The helpers compare the picture panel's displayed image against the
 * animg array until the expected frame appears or five seconds pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Hosts Gimbal as javaws does: a shown Frame, a stub whose code base is target/ (the frames) and
 * a context loading images through the Toolkit, then init() and start().
 */
public class GimbalTest
{
  Frame frame;
  Gimbal gimbal;

  @Before
  public void startApplet() throws Exception
  {
    URL codeBase = new File("target").getAbsoluteFile().toURI().toURL();
    // One proxy acts as both stub and context: getAppletContext returns the proxy itself, so the
    // applet's getImage calls reach this same handler, and every other method answers null.
    Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {AppletStub.class, AppletContext.class},
      (proxy, method, args) ->
      {
        switch(method.getName())
        {
          case "getCodeBase":
            return codeBase;
          case "getAppletContext":
            return proxy;
          case "getImage":
            return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
          default:
            return null;
        }
      });
    // The frame and applet are built on the event dispatch thread, while init and start run
    // afterwards on the test thread.
    EventQueue.invokeAndWait(() ->
    {
      frame = new Frame("Gimbal");
      gimbal = new Gimbal();
      gimbal.setStub((AppletStub)host);
      frame.add(gimbal);
      frame.setSize(250, 290);
      frame.setVisible(true);
    });
    gimbal.init();
    gimbal.start();
    // Validating after start lays out whatever the applet added to itself during init.
    EventQueue.invokeAndWait(frame::validate);
  }

  @After
  public void closeApplet() throws Exception
  {
    EventQueue.invokeAndWait(frame::dispose);
  }

  void press(Button button) throws Exception
  {
    EventQueue.invokeAndWait(() ->
      button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
  }

  /**
   * Polls every 20 ms for up to 5 s and compares by identity, so only the exact Image object in
   * animg[n] matches; on timeout the assertSame fails.
   */
  void waitForFrame(int n) throws Exception
  {
    long end = System.currentTimeMillis() + 5000;
    while(gimbal.dispnl.pic.displimg != gimbal.animg[n] && System.currentTimeMillis() < end)
      Thread.sleep(20);
    assertSame("frame " + n + " shown", gimbal.animg[n], gimbal.dispnl.pic.displimg);
  }

  void assertShowsAndHolds(int n) throws Exception
  {
    waitForFrame(n);
    // The half-second pause checks that the animation stopped at frame n rather than passing
    // through it.
    Thread.sleep(500);
    assertSame("frame " + n + " held", gimbal.animg[n], gimbal.dispnl.pic.displimg);
  }

  @Test
  public void startShowsFrame13WithAllFramesLoaded() throws Exception
  {
    assertShowsAndHolds(13);
    MediaTracker tracker = new MediaTracker(gimbal);
    for(int i = 1; i <= 25; i++)
      tracker.addImage(gimbal.animg[i], i);
    // waitForAll returns false on timeout, so this fails if any of frames 1 to 25 is still loading
    // after 5 s or had an error.
    assertTrue("frames 1 to 25 load", tracker.waitForAll(5000) && !tracker.isErrorAny());
  }

  @Test
  public void rightTurnsToFrame25AndHolds() throws Exception
  {
    press(gimbal.dispnl.conpnl.bright);
    assertShowsAndHolds(25);
  }

  @Test
  public void leftTurnsToFrame1AndHolds() throws Exception
  {
    press(gimbal.dispnl.conpnl.bleft);
    assertShowsAndHolds(1);
  }

  @Test
  public void resetDuringATurnShowsFrame13() throws Exception
  {
    press(gimbal.dispnl.conpnl.bleft);
    // Turning left from 13 reaches 7 before 1, so the reset arrives mid-turn.
    waitForFrame(7);
    press(gimbal.dispnl.conpnl.brset);
    assertShowsAndHolds(13);
  }

  @Test
  public void destroyEndsTheAnimationThread() throws Exception
  {
    Thread runner = gimbal.dispnl.pic.runner;
    gimbal.stop();
    gimbal.destroy();
    // The 1000 ms bound makes a thread that never ends fail the test instead of hanging it.
    runner.join(1000);
    assertFalse("animation thread ended", runner.isAlive());
  }

  @Test
  public void actionFromOtherThanAButtonChangesNothing() throws Exception
  {
    // The source is the picture panel, not a button, so action returns false and counter, inc,
    // anim and dir keep their start values 13, 0, 0 and 1.
    Event event = new Event(gimbal.dispnl.pic, Event.ACTION_EVENT, "Left");
    assertFalse(gimbal.dispnl.conpnl.action(event, "Left"));
    assertEquals(13, gimbal.counter);
    assertEquals(0, gimbal.inc);
    assertEquals(0, gimbal.anim);
    assertEquals(1, gimbal.dir);
  }
}
