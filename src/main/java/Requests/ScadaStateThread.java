/*
 * Polls the scada state service in an endless loop. Each round opens a connection and requests
 * without the login dialog, then parses an HTTP 200 answer with ScadaStateSAX and publishes its
 * controls and screen name. It then sleeps for the application interval and keeps sleeping while
 * paused. An interrupt during any sleep ends the loop and the thread.
 */
package Requests;

import Base.Circontrol;

import Controls.MonitorStateControl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Polls a scada screen's state and keeps the controls of the last answer that parsed, with the
 * screen's name. getResponseCode() gives the last answer's code.
 */
public class ScadaStateThread extends PSThread
{
	/** null until the first answer parses. */
	private Vector<MonitorStateControl> controls = null;
	private String scadaName = null;

	public ScadaStateThread(String threadName)
	{
		super(threadName);
	}

	synchronized public Vector<MonitorStateControl> getControls()
	{
		return controls;
	}

	synchronized public String getScadaName()
	{
		return scadaName;
	}

	/**
	 * Both fields are set under the same lock the getters take, so each getter returns a value
	 * taken from a fully parsed answer.
	 */
	synchronized private void actualizeFields(ScadaStateSAX xml)
	{
		controls = xml.getMonitorStateControls();
		scadaName = xml.getScadaName();
	}

	private boolean parseXML(InputStream stream)
	{
		try
		{
			ScadaStateSAX xml = new ScadaStateSAX();

			if (Circontrol.factory != null && stream != null)
			{
				SAXParser saxParser = Circontrol.factory.newSAXParser();

				if (saxParser != null)
				{
					// The fields change only after the whole document has parsed, so a failed or
					// partial answer leaves the previous controls and name in place.
					saxParser.parse(stream, xml);
					actualizeFields(xml);
					return true;
				}
			}
		}
		catch (ParserConfigurationException | IOException | SAXException e)
		{
			System.out.println("ScadaStateThread : " + e.getMessage());
		}

		return false;
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				if (getURLConnection(0))
				{
					InputStream stream = null;

					if (tryToConnectWithoutLogin() == HttpURLConnection.HTTP_OK)
					{
						stream = getInputStream();

						if (stream != null)
							parseXML(stream);
					}

					closeAll(stream);
				}

				sleep(Circontrol.getSleepTimeApp());

				while (paused)
					sleep(Circontrol.getSleepTimeApp());
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("ScadaStateThread : " + e.getMessage());
		}
	}
}
