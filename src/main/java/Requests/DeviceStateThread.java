/*
 * Background thread that repeatedly polls a URL for device-state XML, parses it with
 * DeviceStateSAX and keeps the latest result for UI controls. Each pass of run opens a connection,
 * requests without login, parses the stream on HTTP OK, closes, sleeps, then keeps sleeping while
 * paused. parseXML hands a fully parsed handler to the private actualizeFields, which replaces all
 * fields under the object lock. The public actualizeFields copies status, timestamp and matching
 * values into JStatus and JValue controls under the same lock, so readers never see a half-updated
 * set. The loop ends only on InterruptedException.
 */
package Requests;

import Base.Circontrol;

import JControls.JStatus;
import JControls.JValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Поток получения списка изменений (для списков состояний)
 * -устанавливает: статус устройства, дату/время выполнения запроса, значения полей, связанных с устройством
 */
public class DeviceStateThread extends PSThread
{
	String monitorId	= null; //идентификатор монитора
	String deviceName 	= null; //имя устройства
	
	//tag name -> имя поля, value - строка или ImageIcon(icon)
	HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * -1 matches what getStatus returns when the reply has no STATUS entry.
	 */
	private int status = -1;	//статус устройства по умолчанию
	private String vdttm = null;//метка времени
	
	public DeviceStateThread() { }
	public DeviceStateThread(String threadName)
	{
		super(threadName);
	}
	
	synchronized public String getDeviceName()
	{
		return deviceName;
	}
	
	synchronized public String getMonitorId()
	{
		return monitorId;
	}
	
	synchronized public HashMap<String, Object> getValues()
	{
		return values;
	}

	/**
	 * запрос установки значений и статуса
	 */
	synchronized public void actualizeFields(Vector<JValue> fields, JStatus status)
	{
		// A null status control is allowed; then only the fields are updated.
		if (status != null)
		{
			status.setState(this.status);
			status.setDateTime(this.vdttm);
		}
		
		for (JValue field : fields)
		{
			// Fields whose id is absent from the latest reply keep their current value.
			if (values.containsKey(field.getId()))
			{
				Object obj = values.get(field.getId());
				
				// Anything not a String is cast to ImageIcon, since the parser stores only those
				// two types.
				if (obj instanceof String)
					field.setValue((String)obj);
				else
					field.setValue((ImageIcon)obj);
			}
		}
	}
	
	/**
	 * переносит новые значения полей (устанавливает объекты классу, ответственному за значения параметров)
	 */
	synchronized private void actualizeFields(DeviceStateSAX xml)
	{
		// The map is replaced by reference, not merged, so a variable missing from the newest
		// reply disappears.
		values = xml.getValues();
		deviceName = xml.getDeviceName();
		monitorId = xml.getId();
		status = xml.getStatus();
		vdttm = xml.getVdttm();
	}
	
	/**
	 * разбор xml-файла
	 */
	private boolean parseXML(InputStream stream)
	{
		try
		{
			DeviceStateSAX xml = new DeviceStateSAX();
			
			// Without a parser factory or a stream, nothing is parsed and the method returns
			// false.
			if (Circontrol.factory != null && stream != null)
			{
				SAXParser saxParser = Circontrol.factory.newSAXParser();
				
				if (saxParser != null)
				{
					saxParser.parse(stream, xml);
					// Runs only after a parse completes without exception, so a failed parse
					// leaves the previous values in place.
					actualizeFields(xml);
					return true;
				}
			}
		}
		catch (ParserConfigurationException e) 
		{
			System.out.println("DeviceStateThread : " + e.getMessage());
		}
		catch (IOException e)
		{
			System.out.println("DeviceStateThread : " + e.getMessage());
		}
		catch (SAXException e)
		{
			System.out.println("DeviceStateThread : " + e.getMessage());
		}
		
		return false;
	}
	
	@Override
	public void run()
	{
		try
		{
			while(true)
			{
				if (getURLConnection(0))
				{
					InputStream stream = null;
					
					if (tryToConnectWithoutLogin() == HttpURLConnection.HTTP_OK)
					{							
						stream = getInputStream();

						if (stream != null)
						{
							parseXML(stream);
						}
					}
					
					// Called even when the response was not OK, in which case stream is still
					// null.
					closeAll(stream);
				}
				
				// The pause follows every poll, whether it succeeded or not.
				sleep(Circontrol.getSleepTimeApp());

				//поток паузы
				while (paused)
				{
					sleep(Circontrol.getSleepTimeApp());
				}
			}
		}
		catch (InterruptedException e)
		{
			// An interrupt during any sleep ends the loop and with it the thread.
			System.out.println("DeviceStateThread : " + e.getMessage());
		}
	}
}
