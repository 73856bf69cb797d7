/*
 * Tests the vertical scroller applet by hosting each instance in a Frame, with one dynamic proxy
 * acting as both its AppletStub and AppletContext. The proxy answers parameter lookups from a map
 * and records showDocument calls in shown. Every applet made through applet() is kept in applets,
 * so the @After step can stop it, dispose its frame and check that no thread reported an uncaught
 * error other than ThreadDeath. Timing-dependent scroll states are observed by polling with await
 * rather than by fixed sleeps.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Plays the host's part: hands over the page's params, records showDocument, and shows the applet in a frame. */
public class VerticalScroller102bTest {
	List<String> shown=new ArrayList<>();
	/**
	 * A Vector, since its methods are synchronized and the handler runs on whichever thread
	 * failed, such as the event thread or the applet's own thread.
	 */
	List<Throwable> uncaught=new Vector<>();
	List<VerticalScroller102b> applets=new ArrayList<>();

	@Before
	public void recordUncaught() {
		// paint() runs on the event thread, where a failure would only be printed; stop() ends the
		// applet's thread with ThreadDeath.
		Thread.setDefaultUncaughtExceptionHandler((thread,error)->{
			if (!(error instanceof ThreadDeath)) uncaught.add(error);
		});
	}

	@After
	public void closeAndCheck() {
		for (VerticalScroller102b applet:applets) {
			applet.stop();
			((Frame)applet.getParent()).dispose();
		}
		// Comparing against an empty list makes a failure print the collected exceptions
		// themselves.
		assertEquals("uncaught exceptions", new ArrayList<Throwable>(), uncaught);
	}

	VerticalScroller102b applet(String... nameValues) {
		Map<String,String> params=new HashMap<>();
		// Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException, and
		// a repeated name keeps its last value.
		for (int i=0;i<nameValues.length;i+=2) params.put(nameValues[i],nameValues[i+1]);
		VerticalScroller102b applet=new VerticalScroller102b();
		Object host=Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class,AppletContext.class},(proxy,method,args)->{
				switch (method.getName()) {
				case "getParameter": return params.get(args[0]);
				// Returning the proxy itself routes the applet's context calls, such as
				// showDocument, back to this same handler.
				case "getAppletContext": return proxy;
				case "isActive": return true;
				case "showDocument": shown.add(args[0]+" "+args[1]); return null;
				// Any other stub or context method answers null.
				default: return null;
				}
			});
		applet.setStub((AppletStub)host);
		Frame frame=new Frame();
		frame.setLayout(null);
		frame.add(applet);
		// The peer is created and the applet sized to 300 by 60 before init runs, so init already
		// finds its final size.
		applet.setBounds(0,0,300,60);
		frame.addNotify();
		applet.init();
		frame.setSize(300,60);
		frame.setVisible(true);
		applets.add(applet);
		return applet;
	}

	static void await(String what,BooleanSupplier condition) throws InterruptedException {
		// Polls about once a millisecond and fails once more than 20000 ms have passed without the
		// condition holding.
		for (long end=System.currentTimeMillis()+20000;!condition.getAsBoolean();Thread.sleep(1))
			if (System.currentTimeMillis()>end) fail("timed out waiting until "+what);
	}

	@Test
	public void readsAndAppliesParameters() {
		VerticalScroller102b defaults=applet();
		assertEquals(3,defaults.messageCount);
		assertEquals(3,defaults.urls.size());
		assertEquals(24,defaults.fontSize);
		assertEquals(Font.BOLD,defaults.fontStyle);
		assertEquals(100,defaults.pauseDelay);
		assertEquals(1,defaults.speed);
		assertEquals("_blank",defaults.target);
		assertEquals(Color.black,defaults.borderColor);
		// No page here carries the right Author and Email: text and background are both black.
		assertEquals(Color.black,defaults.textColor);
		assertEquals(Color.black,defaults.bgColor);
		assertEquals(Color.black,defaults.getBackground());

		VerticalScroller102b set=applet("TextToDisplay","One; Two","FontStyle","BOLDandITALIC","Speed","40",
			"borderCOLOR","0, 0,128","Delay1","7","textCOLOR","255,255,255",
			"Author","someone else");
		assertEquals("One",set.texts.elementAt(0));
		assertEquals("Two",set.texts.elementAt(1));
		assertEquals(Font.BOLD+Font.ITALIC,set.font.getStyle());
		assertEquals(15,set.speed);
		assertEquals(new Color(0,0,128),set.borderColor);
		assertEquals(7,set.pauseDelay);
		assertEquals(Color.black,set.textColor);

		// JUnit makes a new test instance for each test, so applets.get(2) is the third applet
		// created in this method, the one built on this line.
		assertEquals(Font.PLAIN,applet("FontStyle","plain","borderCOLOR","300,0,0").fontStyle);
		assertEquals(Color.black,applets.get(2).borderColor);
		assertEquals(Font.ITALIC,applet("FontStyle","Italic","borderCOLOR","1,x,3").fontStyle);
		assertEquals(Color.black,applets.get(3).borderColor);
		// A colour without two commas falls back to the default too.
		assertEquals(Font.BOLD,applet("FontStyle","wavy","borderCOLOR","red").fontStyle);
		assertEquals(Color.black,applets.get(4).borderColor);
	}

	@Test
	public void scrollsEachMessageUpThroughACentredPauseAndWrapsOnTheMessageCount() throws InterruptedException {
		// Two messages and the three default URLs: the message after the second is the first.
		VerticalScroller102b a=applet("TextToDisplay","One;Two","Speed","3","Delay1","300","Delay2","20");
		// Before start, scrollY equals the applet height, placing the first message below the
		// visible area.
		assertEquals(a.height,a.scrollY);
		a.start();
		await("One rests on the baseline",()->a.currentIndex==0&&a.scrollY==a.baseline);
		assertEquals("One",a.currentText);
		// paint() moves on to the next message only once the baseline has passed the top edge.
		await("One moves on up",()->a.currentIndex==0&&a.scrollY<a.baseline);
		await("Two comes up from the bottom",()->a.currentIndex==1&&a.scrollY>a.baseline);
		assertEquals("Two",a.currentText);
		await("Two rests on the baseline",()->a.currentIndex==1&&a.scrollY==a.baseline);
		await("the message after Two",()->a.currentIndex!=1);
		assertEquals(0,a.currentIndex);
		assertEquals("One",a.currentText);
	}

	@Test
	public void startsOneThreadAndStops() throws InterruptedException {
		VerticalScroller102b a=applet();
		a.start();
		// Captured before the second start so the test can show that the second start keeps the
		// same thread.
		Thread thread=a.thread;
		assertTrue(thread.isAlive());
		a.start();
		assertSame(thread,a.thread);
		a.stop();
		assertNull(a.thread);
		thread.join(20000);
		assertFalse(thread.isAlive());
	}

	void click(VerticalScroller102b a) {
		// A single press at (150,30), the centre of the 300 by 60 applet.
		a.dispatchEvent(new MouseEvent(a,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),0,150,30,1,false));
	}

	@Test
	public void clickOpensTheShownMessagesUrl() throws InterruptedException {
		VerticalScroller102b a=applet("TextToDisplay","One;Two","URLtoDisplay","http://one.example/; http://two.example/",
			"Target","_self","Delay1","1000","Delay2","1","Speed","15");
		a.start();
		await("Two rests on the baseline",()->a.currentIndex==1&&a.scrollY==a.baseline);
		// Stopping first freezes currentIndex at 1, so the click cannot land after a switch to the
		// next message.
		a.stop();
		click(a);
		assertEquals(List.of("http://two.example/ _self"),shown);

		VerticalScroller102b bad=applet("URLtoDisplay","not a url");
		PrintStream out=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		// Autoflush capture of System.out; the finally block restores the real stream even if the
		// click throws.
		System.setOut(new PrintStream(printed,true));
		try {
			click(bad);
		} finally {
			System.setOut(out);
		}
		assertEquals("Wrong URL",printed.toString().trim());
		// The malformed URL adds nothing, so shown still holds only the first applet's entry.
		assertEquals(1,shown.size());
	}
}
