/*
 * Shows a list of text messages one at a time, each rising from the bottom edge of the applet to
 * its vertical centre, pausing there, and then scrolling off the top. Clicking opens the URL at
 * the same position as the current message. init reads the page parameters through loadParameters
 * and sizes the text. start launches a thread whose run loop moves scrollY and asks for repaints.
 * paint, on the event thread, switches to the next message once the text has left the top. It then
 * draws border and text into an off-screen image before copying that image to the screen.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class VerticalScroller102b extends Applet implements Runnable{
	
//	Applet's settings
	Thread thread;
	
   int width,height;
	/**
	 * scrollY is the baseline y of the drawn text, moving from height towards negative values.
	 * baseline is the y at which the text pauses, and textX centres the current text horizontally.
	 */
	int scrollY,baseline,textX,textWidth;
   int fontSize,fontStyle,pauseDelay,scrollDelay,speed,messageCount,currentIndex,baseIndex;
	Image buffer;
	Graphics bufferGraphics;
	
	Font font;
	FontMetrics fontMetrics;
   
   String currentText,fontSizeText,fontName,bgColorText,textColorText,borderColorText,pauseDelayText,
	scrollDelayText,target,speedText,author,email;
	
	Color bgColor,textColor,borderColor;
	
   /**
    * This is true while the current message has not yet paused at the centre. run clears it after
    * the pause, and paint sets it again for each new message.
    */
   boolean pendingPause=true;

	/**
	 * These hold the parsed messages and URLs, paired by index.
	 */
	Vector texts,urls;

	// read Aplet's arguments and prepare objects

	public void init() {
		 baseIndex=0;
		 currentIndex=0;
		 texts=new Vector(10,10);
		 urls=new Vector(10,10);
		  
		 loadParameters();
		 // This needs at least one token in TextToDisplay.
		 currentText=(String)texts.elementAt(0);
		  
		 width=size().width;
		 height=size().height;
		 
		 font=new Font(fontName,fontStyle,fontSize);
		 fontMetrics=getFontMetrics(font);
		 textWidth=fontMetrics.stringWidth(currentText);
		 // This centres the line box vertically. For example, with height 100, font height 30 and
		 // ascent 24, the baseline is (100-30)/2+24 = 59.
		 baseline=(height-fontMetrics.getHeight())/2
			+fontMetrics.getAscent();
		 scrollY=height;
		 // For example, width 300 and a text width of 120 give textX = 90.
		 textX=(width-textWidth)/2;
		 // The off-screen buffer has the applet's size at init. Every frame is drawn here first so
		 // the screen is updated in one drawImage.
		 buffer=createImage(width, height);
		 bufferGraphics=buffer.getGraphics();
		 bufferGraphics.setFont(font);
		 setBackground(bgColor);	
	}       
	
	// loads program's parameters from html page
	// also checks the correctness of the author and email
	// if not True ... than Background and Text colors will equal to Black
	public void loadParameters(){
		currentText=getParameter("TextToDisplay");
		if (currentText==null)
			currentText="String not defined;Questions to;author@scroller.example";
		// Only the message count is kept. Clicks index urls with the same position, so the URL
		// list should have at least as many entries.
		messageCount=tokenize(currentText,texts);	

		currentText=getParameter("URLtoDisplay");
		if (currentText==null)
			currentText=
			"http://www.scroller.example/applets/scroller.html;"+
			"http://www.scroller.example/applets/scroller.html;"+
			"http://www.scroller.example/applets/scroller.html";
	   tokenize(currentText,urls);	
		
		fontSizeText=getParameter("FontSize");
		if (fontSizeText==null) fontSize=24;
	   else
			fontSize=Integer.parseInt(fontSizeText);
		     	
	   fontName=getParameter("FontName");
		if (fontName==null) fontName="TimesRoman";
		
		String styleText=getParameter("FontStyle");
  	   if (styleText==null)
			fontStyle=Font.BOLD;
		   else if(styleText.equalsIgnoreCase("PLAIN"))
			fontStyle=Font.PLAIN;
	      else if(styleText.equalsIgnoreCase("BOLD"))
			fontStyle=Font.BOLD;
		   else if(styleText.equalsIgnoreCase("ITALIC"))
			fontStyle=Font.ITALIC;
		   else if(styleText.equalsIgnoreCase("BOLDandITALIC"))
		   fontStyle=Font.BOLD+Font.ITALIC;					   
   	   else
		   fontStyle=Font.BOLD;

		bgColorText=getParameter("bgCOLOR");
		if (bgColorText==null)
			bgColor=Color.white;
		else
			if ((bgColor=parseColor(bgColorText))==null)
				bgColor=Color.lightGray;

		textColorText=getParameter("textCOLOR");
		if (textColorText==null)
			textColor=Color.black;
		else
			if ((textColor=parseColor(textColorText))==null)
				textColor=Color.black; 

		borderColorText=getParameter("borderCOLOR");
		if (borderColorText==null)
			borderColor=Color.black;
		else
			if ((borderColor=parseColor(borderColorText))==null)
				borderColor=Color.black; 

		pauseDelayText=getParameter("Delay1");
		if (pauseDelayText==null) pauseDelay=100;
		else pauseDelay=Integer.parseInt(pauseDelayText);
				
		scrollDelayText=getParameter("Delay2");
		if (scrollDelayText==null) scrollDelay=100;
		else scrollDelay=Integer.parseInt(scrollDelayText);
				
		speedText=getParameter("Speed");
		if (speedText==null) speed=1;
		else speed=Integer.parseInt(speedText);
		if (speed>15) speed=15;  // upper limit on scroll step
		
		target=getParameter("Target");
		if (target==null) target="_blank";
		
 		author=getParameter("Author");
		// If the Author or Email parameter is missing or differs from the fixed value, the text
		// and background colours are both forced to black.
		if (
 		(author==null)||
 		(!author.equals("Alex Example"))
 		)
	 		{textColor=Color.black;
	 		bgColor=Color.black;
	 		}		 		
 		email=getParameter("Email");
		if (
 		(email==null)||
 		(!email.equals("author@scroller.example"))
 		)
	 		{textColor=Color.black;
	 		bgColor=Color.black;
	 		}		 		
	}

	public Color parseColor(String colorText){
		int red,green,blue;
		Color result; 
		try{
			// Expects "r,g,b"; a text without two commas, an unparsable number or a component outside
			// 0-255 gives null, and the caller falls back to a default.
			red=Integer.parseInt(colorText.substring(0,colorText.indexOf(",")).trim());
			// For example, "255, 0, 128" gives 255, 0 and 128. With only one comma, indexOf equals
			// lastIndexOf, so the green substring has its end before its start and throws.
			green=Integer.parseInt(colorText.substring(colorText.indexOf(",")+1,
				colorText.lastIndexOf(",")).trim());
			blue=Integer.parseInt(colorText.substring(colorText.lastIndexOf(",")+1).trim());
		}catch (NumberFormatException|StringIndexOutOfBoundsException e){
			System.out.println("can't convert to integer, "+
				"Switching to default colors"+e);
			return null;
		}
		try{
			result=new Color (red,green,blue);
		}catch (IllegalArgumentException e){
			System.out.println("can't create new color, "+
				"Switching to default colors"+e);
			return null;
		}		
		return result;		
	}
	
	public int tokenize(String what,Vector where){
		StringTokenizer tokens;
		int result=0;
		// Consecutive semicolons yield no empty tokens, so "A; B;;C" adds "A", "B" and "C" and
		// returns 3.
		tokens =new StringTokenizer(what,";",false);
		while(tokens.hasMoreTokens()){
			where.addElement(tokens.nextToken().trim());
			result++;
		}
		return result;
	}

	public void start(){
		// The guard keeps repeated start calls from launching a second animation thread.
		if (thread==null) {
			thread=new Thread(this);
			thread.start();
		}
	}
	
	public void stop(){
		if (thread!=null) {
			thread.stop();
			thread=null;
		}
	}
	
	public void run() {
		for(;;)	{
			// paint() resets scrollY and pendingPause on the event thread.
			synchronized (this) {
			scrollY-=speed;
			// The text snaps to the pause position on the first step that lands within one speed
			// of it. For example, with speed 3 and baseline 59, scrollY 60 moves to 57, and 57-59
			// < 3 resets it to 59.
			if (((scrollY-baseline)<speed)&&(pendingPause)) {
		  	   scrollY=baseline; 
		  	   pendingPause=false;
		   }
			}
		   repaint();
		   try {
				// The longer pause delay applies only on the step that snapped to the baseline.
				// Later steps use the scroll delay until the text exits.
				if (scrollY==baseline) Thread.sleep(pauseDelay);
				  else Thread.sleep(scrollDelay);
				}
		   catch (InterruptedException e){}
		}
	}

	public void paint(Graphics g)	{
 		synchronized (this) {
 		// Once the text's baseline has passed above the top edge, the text restarts from the
 		// bottom with the next message, wrapping to index 0 after the last one.
 		if (scrollY<0) {
			scrollY=height;
			currentIndex++;
			if (currentIndex>messageCount-1) currentIndex=0;
			currentText=(String)texts.elementAt(currentIndex);
			textWidth=fontMetrics.stringWidth(currentText);  
			textX=(width-textWidth)/2;
			pendingPause=true;
			}		 
 		}

		bufferGraphics.setColor(bgColor);	
		bufferGraphics.fillRect(0,0,width,height);
		bufferGraphics.setColor(borderColor);	
		bufferGraphics.drawRect(0,0,width-1,height-1);
		bufferGraphics.setColor(textColor);	

		bufferGraphics.drawString(currentText,textX,scrollY);
		g.drawImage(buffer,0,0,this);
		
	  }

	/**
	 * The default update would clear the component first. The buffer already covers the whole
	 * area, so painting directly avoids that extra clear.
	 */
	public void update(Graphics g) {
		paint(g); }

	public boolean mouseEnter(Event e, int x, int y){
		return true;
	}
	public boolean mouseExit(Event e, int x, int y){
		return true;
	}

	public boolean mouseDown(Event e, int x, int y){
		try {
			// The URL shown is the one paired with the message currently on screen, opened in the
			// frame named by Target.
			getAppletContext().showDocument(
			new URL((String)urls.elementAt(currentIndex)),target);
			}
		catch (MalformedURLException error){
			System.out.println("Wrong URL");
			}
		return true;
	}
}
