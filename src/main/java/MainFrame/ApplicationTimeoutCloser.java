/*
 * Closes the whole application with System.exit(0) once a configured number of minutes has passed.
 * start() looks for an XML settings file, reads the minute count from it, and launches a
 * background thread only when the file exists and the count is non-zero. That thread (run) polls
 * wall-clock time once per second and ends the JVM when the limit is exceeded.
 */
package MainFrame;

import java.io.File;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApplicationTimeoutCloser implements Runnable 
{
    private Thread thread = null;
    /**
     * Written by start() before the thread is created, then read only by run() on that thread.
     */
    private int minutesTimeout ;
    /**
     * Call once; each call that passes both checks starts one more countdown thread.
     */
    public void start()
    {
        if(!hasApplicationTimeoutFile())            
            return;
        minutesTimeout = readTimeoutMinutes();
        // Zero covers both an explicit 0 and every read failure, since readTimeoutMinutes falls
        // back to 0.
        if(0 == minutesTimeout)
            return;
        
        thread = new Thread(this);
        thread.start();
    }
    
    @Override
    public void run() 
    {
        // The long literal keeps the product in long arithmetic; e.g. 5 minutes gives 5 * 60 *
        // 1000 = 300000 ms. A negative count makes the loop condition false at once, so the exit
        // happens immediately.
        long milis = minutesTimeout * 60L * 1000 ;
        Date init = new Date();
        // Elapsed time is measured from the clock, not by counting sleeps, so slow wakeups do not
        // stretch the timeout.
        while((new Date()).getTime() - init.getTime() <= milis)
        {
            try{
                Thread.sleep(1000);
            }catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps waiting, so interrupting the thread
                // does not cancel the exit.
                e.printStackTrace();
            }
        }
        System.exit(0);
    }
    
    private boolean hasApplicationTimeoutFile()
    {
        return (new File(getApplicationFile())).exists();
    }
    
    /**
     * Takes the text of the first clientTimeoutMinutes element that is a child of the single
     * settings element. A missing file or element, a parse error or non-numeric text all end in
     * the empty catch and yield 0.
     */
    private int readTimeoutMinutes()
    {
        int result = 0;
        try
        {
            File fXmlFile = new File(getApplicationFile());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("settings");
            NodeList nList2 = ((Element) nList.item(0)).getChildNodes() ;
            // More than one settings element is treated as no timeout.
            if(1 != nList.getLength())
                return result;
            for (int j = 0; j < nList2.getLength(); j++) 
            {
                Node nNode = nList2.item(j);
                if (nNode.getNodeType() != Node.ELEMENT_NODE) 
                    continue;
                Element eElement = (Element) nNode;
                if(!"clientTimeoutMinutes".equals(eElement.getTagName()))
                    continue;
                result = Integer.parseInt(eElement.getTextContent());
                break;  
            }
        }
        catch (Exception e) 
        {
        }
        return result;
    }
    
    private String getApplicationFile()
    {
        String programData = System.getenv("ProgramData");
        // The path is built with a Windows backslash separator under the ProgramData environment
        // variable.
        return programData  + "\\Circutor\\client.xml" ;
    }
}
