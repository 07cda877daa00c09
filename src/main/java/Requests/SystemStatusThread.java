package Requests;

import Base.Circontrol;
import Base.Language;
import Base.StatusBarInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Thread para peticiones "systemStatus".
 */
public class SystemStatusThread extends PSThread implements StatusBarInterface
{
	/** Fields que mantiene la última información pedida sobre el sistema */
	// ================================================================================
	private int deviceStatus=1;
	/**
	 * demoTime -1 makes getInfoText show the non-demo text rather than a remaining time.
	 */
	private int activeEvents=0;
	private int actions=0;
	private int demoTime=-1;
	private boolean serverFound=false;
	private String systemId = "";
	private boolean systemIdChanged = false;
	private String scadaId = "";
	private boolean scadaIdChanged = false;
	private String reportId = "";
	private boolean reportIdChanged = false;	
	private String deviceId = "";
	private boolean deviceIdChanged = false;
	private long   triesSST = 0;
	

	public SystemStatusThread() { super();}
	
	public SystemStatusThread(String name) { super(name); }
	
	/** Devuelve el estado del dispositivo. */
	public synchronized int getDeviceStatus()
	{
		return deviceStatus;
	}

	/** Devuelve el tiempo de demo */
	public synchronized int getDemoTime()
	{
		return demoTime;
	}

	/** Devuelve el numero de eventos activos */
	public synchronized int getActiveEvents()
	{
		return activeEvents;
	}

	/** Devuelve el numero de acciones */
	public synchronized int getActions()
	{
		return actions;
	}

	/** Devuelve el estado del servidor */
	public boolean getServerFound()
	{
		return serverFound;
	}

	/** Devuelve si ha cambiado el id del sistema y, con servidor, lo reinicia */
	public synchronized boolean getSystemIdChanged()
	{
		// While there is no server, the flag is returned without being cleared. A change is
		// therefore reported again until the server is back.
		if (!serverFound)
			return systemIdChanged;
		
		boolean auxSystemIdChanged = systemIdChanged;
		systemIdChanged = false;
		return auxSystemIdChanged;
	}

	/** Devuelve si ha cambiado el id del escenario y, con servidor, lo reinicia */
	public synchronized boolean getScadaChanged()
	{
		if (!serverFound)
			return scadaIdChanged;
		
		boolean auxScadaIdChanged = scadaIdChanged;
		scadaIdChanged = false;
		return auxScadaIdChanged;
	}

	/** Devuelve si ha cambiado el id del informe y, con servidor, lo reinicia */
	public synchronized boolean getReportChanged()
	{
		if (!serverFound)
			return reportIdChanged;
		
		boolean auxReportIdChanged = reportIdChanged;
		reportIdChanged = false;
		return auxReportIdChanged;
	}

	/** Devuelve si ha cambiado el id del dispositivo y, con servidor, lo reinicia */
	public synchronized boolean getDeviceChanged()
	{
		if (!serverFound)
			return deviceIdChanged;
		
		boolean auxDeviceIdChanged = deviceIdChanged;
		deviceIdChanged = false;
		return auxDeviceIdChanged;
	}

	public synchronized void forceDeviceToChange()
	{
		deviceIdChanged = true;
	}
	
	/** Devuelve el texto para el pie de la ventana principal. */
	public synchronized String getInfoText()
	{
		String infoString = "";
		if (!serverFound)
		{
			infoString = Language.get("IDS_10030"); 
		}
		else if (demoTime == -1)
		{
			infoString = Language.get("IDS_10031"); 
		}
		else
		{
			// Worked example, demoTime 90061 s: dd=1, hh=1, mm=1, ss=1, and only the days are
			// shown. With 3725 s, hh=1 and the hours are shown. With 125 s, "02'" is shown. With
			// 45 s, "45''" is shown.
			int dd = demoTime/(3600*24);
			int hh = (demoTime-(dd)*(3600*24))/3600;
			int mm = (demoTime-(dd*3600*24)-(hh*3600))/60;
			int ss = demoTime-(dd*3600*24)-(hh*3600)-(mm*60);
			infoString = Language.get("IDS_10032");
			if ( (mm == 0) && (hh == 0) && (dd == 0) )
				infoString += " (" + String.format("%1$02d''", ss) + ")";
			else if ( (hh == 0) && (dd == 0) )
				infoString += " (" + String.format("%1$02d'", mm) + ")";
			else if (dd == 0)
				infoString += " (" + String.format("%d ", hh) + Language.get("IDS_10158") + ")";
			else
				infoString += " (" + String.format("%d ", dd) + Language.get("IDS_10156") + ")";
		}
		return infoString;
	}

	/** Edita los campos de esta clase a partir del xml pedido al systemStatus */
	private synchronized void actualizeFields(SystemStatusSAX sa)
	{
		deviceStatus=sa.getDeviceStatus();
		activeEvents=sa.getActiveEvents();
		demoTime=sa.getDemoTime();
		// The first systemId received only fills the empty value and does not raise the flag. The
		// other ids start as "", so their first non-empty value does raise it.
		if (systemId != null)
		{
			if (systemId.equals(""))
				systemId = sa.getSystemId();
			else if ((systemId != null) && !systemId.equals(sa.getSystemId()))
			{
				systemId = sa.getSystemId();
				systemIdChanged = true;
			}
		}
		else if (sa.getSystemId() != null)
		{
			systemId = sa.getSystemId();
			systemIdChanged = true;
		}
		if (scadaId != null)
		{
			// equals(null) is false, so a missing id in the reply is stored as null and flagged.
			// The else-if branch then takes over until a non-null id arrives.
			if ((scadaId != null) && !scadaId.equals(sa.getScadaId()))
			{
				scadaId = sa.getScadaId();
				scadaIdChanged = true;
			}
		}
		else if (sa.getScadaId() != null)
		{
			scadaId = sa.getScadaId();
			scadaIdChanged = true;
		}
		if (reportId != null)
		{
			if ((reportId != null) && !reportId.equals(sa.getReportId()))
			{
				reportId = sa.getReportId();
				reportIdChanged = true;
			}
		}
		else if (sa.getReportId() != null)
		{
			reportId = sa.getReportId();
			reportIdChanged = true;
		}
		if (deviceId != null)
		{
			if ((deviceId != null) && !deviceId.equals(sa.getDeviceId()))
			{
				deviceId = sa.getDeviceId();
				deviceIdChanged = true;
			}
		}
		else if (sa.getDeviceId() != null)
		{
			deviceId = sa.getDeviceId();
			deviceIdChanged = true;
		}
	}

	private synchronized void actualizeServerFound(boolean bValue)
	{
		serverFound = bValue;
		// Losing the server forces deviceStatus to 2, whatever the last reply said.
		if (!serverFound)
			deviceStatus = 2;
	}
	
	/** Devuelve el número de veces que se ha intentado */
	public long getTries()
	{
		return triesSST;
	}
	
	/** Analiza el XML recibido del servidor. */
	private boolean parseXML(InputStream is)
	{
		try
		{
			SystemStatusSAX sa = new SystemStatusSAX();

			// A missing parser factory or stream counts as a failed poll, the same as a parse
			// error.
			if ( (Circontrol.factory == null) || (is == null) )
				return false;

			SAXParser saxParser = Circontrol.factory.newSAXParser();

			if (saxParser == null)
				return false;

			saxParser.parse(is, sa);

			// Fields are updated only after the whole document parsed, so a failed parse keeps the
			// previous values.
			actualizeFields(sa);

			return true;
		}
		catch (ParserConfigurationException pce)
		{
			System.out.println("SystemStatusThread : " + pce.getMessage());
			return false;
		}
		catch (IOException ioe)
		{
			System.out.println("SystemStatusThread : " + ioe.getMessage());
			return false;
		}
		catch (SAXException se)
		{
			System.out.println("SystemStatusThread : " + se.getMessage());
			return false;
		}
	}

	/** Pide periódicamente el estado del sistema hasta que se interrumpe el thread.
	 */
	@Override
	public void run()
	{		
		try
		{
			boolean bValue = true;
			int countErrors = 0;
			
			/** bucle del thread */
			while(true)
			{
				// Each cycle starts as failed, so a connection that cannot be opened also marks
				// the server as not found.
				bValue = false;
				if (getURLConnection(0))
				{
					InputStream is = null;
	
					// Timeouts de al menos 5 segundos
					httpURLCon.setConnectTimeout(httpURLCon.getConnectTimeout() < 5000 ? 5000: httpURLCon.getConnectTimeout());
					httpURLCon.setReadTimeout(httpURLCon.getReadTimeout() < 5000 ? 5000: httpURLCon.getReadTimeout());
	
					// Only non-OK replies count as errors, and one OK reply resets the count.
					// Failing to open the connection does not change the count.
					if (tryToConnectWithoutLogin() == HttpURLConnection.HTTP_OK)
					{
						countErrors = 0;
						is = getInputStream();
						if (is != null)
							bValue = parseXML(is);
					}
					else
						countErrors++;					
				
					closeAll(is);
				}
				// serverFound is written only when it changes.
				if (!bValue && serverFound)
					actualizeServerFound(false);
				else if (bValue && !serverFound)
					actualizeServerFound(true);
				
				triesSST += 1;
				// After more than 3 consecutive non-OK replies, the system id change flag is
				// raised again on every cycle until an OK reply arrives.
				if(countErrors>3)
				{					
					synchronized (this) { systemIdChanged = true; }
				}
					
				sleep(Circontrol.getSleepTimeApp());			
				// While paused, no requests are made, but the thread keeps sleeping in steps of
				// the app sleep time.
				while(paused)
					sleep(Circontrol.getSleepTimeApp());
			}
		}
		catch(InterruptedException e)
		{
			// Interruption is the only way out of the loop and ends the thread.
			System.out.println("SystemStatusThread : " + e.getMessage() + " (" + Calendar.getInstance().getTime().toString() + ": " + request + ")");
		}
	}
}
