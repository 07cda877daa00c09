/*
 * Runs as a request thread that downloads an XML layout of variable-selection controls and parses
 * it with VarsLayoutSAX into a control tree, device name, monitor id and type, confirmation
 * messages and dependencies. When a discriminator is set through setup, run first fetches that
 * discriminator's hour types and parses them with DiscriminatorHourTypesSAX. Parsed results
 * replace the fields only after a whole document has been read, inside synchronized methods.
 * Callers read them back through the synchronized getters once the thread has run.
 */
package Requests;

import Base.Circontrol;
import Base.Tree;

import Controls.Control;
import Controls.DependencyControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

public class VarsSelectionThread extends PSThread
{
Tree<Control> controlsTree = new Tree<Control>();
String deviceName = null;
String id = null;
String type = null;
/**
 * Root tag handed to VarsLayoutSAX; setup replaces it, so setup must be called before run for a
 * new value to apply.
 */
String baseTag = "varsSelection";
/**
 * When null, run skips the hour-types request and sends the layout request with its parameters
 * unchanged.
 */
String discriminator = null;	
protected ArrayList<String> confirmationMessages = new ArrayList<String>();
protected ArrayList<DependencyControl> dependencies = new ArrayList<DependencyControl>();
/**
 * Stays null until a discriminator's hour-types response has been parsed.
 */
private HashMap<String, String> hourTypes = null;

public VarsSelectionThread()
{
	super();
}

public VarsSelectionThread(String name)
{
	super(name);
}

public void setup(String baseTag, String discriminator)
{
	this.baseTag = baseTag;
        this.discriminator = discriminator;        
}
public synchronized Tree<Control> getControlsTree()
{
	return this.controlsTree;
}

public synchronized String getDeviceName()
{
	return this.deviceName;
}

public synchronized String getMonitorId()
{
	return this.id;
}

public synchronized String getMonitorType()
{
	return this.type;
}

public synchronized ArrayList<String> getConfirmationMessages()
{
	return this.confirmationMessages;
}

public synchronized ArrayList<DependencyControl> getDependencies()
{
	return this.dependencies;
}


public synchronized HashMap<String, String> getHourTypes() {
    return this.hourTypes;
}

protected synchronized void actualizeFields(VarsLayoutSAX sax)
{
	this.controlsTree = sax.getControlsTree();
	this.deviceName = sax.getDeviceName();
	this.id = sax.getId();
	this.type = sax.getType();
	confirmationMessages = sax.getConfirmationMessages();
	dependencies = sax.getDependencies();
}

protected synchronized void actualizeDiscriminatorFields(DiscriminatorHourTypesSAX sax) {
    this.hourTypes = sax.getHourTypes();
}

/**
 * Returns true only after a full parse. With no factory, or on any parse or I/O error, the message
 * is printed, false is returned and hourTypes keeps its old value.
 */
protected boolean parseDiscriminatorHourTypesXML(InputStream stream) {
    try 
    {
        DiscriminatorHourTypesSAX sax = new DiscriminatorHourTypesSAX();
		
        if(Circontrol.factory == null)
            return false;
        SAXParser parser = Circontrol.factory.newSAXParser();
        if(parser != null)
        {
            parser.parse(stream, sax);
            actualizeDiscriminatorFields(sax);
            return true;
        }
	} 
    catch (ParserConfigurationException e){System.out.println("VarsSelectionThread : " + e.getMessage());return false;}
    catch (IOException e){System.out.println("VarsSelectionThread : "+e.getMessage());return false;}
    catch (SAXException e){System.out.println("VarsSelectionThread : "+e.getMessage());return false;}
	return false;
}

/**
 * Follows the same steps as the hour-types parse, but for the layout. Fields are replaced only
 * after parse returns, so a broken document leaves the previous layout in place.
 */
protected boolean parseXML(InputStream stream)
{
	try 
    {
        VarsLayoutSAX sax = new VarsLayoutSAX(this.baseTag);
		
        if(Circontrol.factory == null)
            return false;
        SAXParser parser = Circontrol.factory.newSAXParser();
        if(parser != null)
        {
            parser.parse(stream, sax);
            actualizeFields(sax);
            return true;
        }
	} 
    catch (ParserConfigurationException e){System.out.println("VarsSelectionThread : " + e.getMessage());return false;}
    catch (IOException e){System.out.println("VarsSelectionThread : "+e.getMessage());return false;}
    catch (SAXException e){System.out.println("VarsSelectionThread : "+e.getMessage());return false;}
	return false;
}

public void run()
{
	// 1 when the discriminator hour types were loaded
	int result = 0;
	int status;
	InputStream stream = null;
	// Saved because the hour-types step overwrites request and parameters through setRequest and
	// setParameters.
	String previousRequest = request;
	String previousParameters = parameters;

	if (discriminator != null) {
            setRequest("/services/discriminators/getHourTypes.xml");
            setParameters("?id=" + discriminator);
            if(getURLConnection(0)) {
                if(tryToConnect() == 200) {
                        stream = getInputStream();
                        if(stream != null) {
                                if(parseDiscriminatorHourTypesXML(stream)) {
                                    result = 1;
                                }
                                closeAll(stream);
                        }
                }
            }
	}
	
	// If the hour types could not be loaded, the discriminator goes with the layout request
	// instead; for example, id 7 adds "?discriminator=7" to the saved parameters.
	if (result == 0 && discriminator != null) {
		previousParameters += "?discriminator=" + discriminator;
	}
	// Each attempt rebuilds the parameters with the current environment parameters. A 500 answer
	// repeats the request, any other status ends the loop, and a failed connection stops it at
	// once.
	do
	{
            this.request = previousRequest;
            this.parameters = previousParameters + Circontrol.getEnvironmentParams(null);
            if(getURLConnection(0))
            {
             // Reset so that closeAll gets null, not a stream from an earlier attempt, when the
             // status is not 200.
             stream = null;
             status = tryToConnect();
             if(status == 200)
             {
			stream = getInputStream();
			if(stream != null)
			{		
				// The result is not checked; on failure the fields from any earlier parse remain.
				parseXML(stream);
			}
             }
            closeAll(stream);
            }
            else
                break;
        } while (status == 500);
}

}
