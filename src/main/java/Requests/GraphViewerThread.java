package Requests;

import Base.Circontrol;

import Graphs.GraphXML;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Thread que pide una gráfica una sola vez y la analiza en un GraphXML.
 */
public class GraphViewerThread extends PSThread
{
	private GraphXML graph = null;

	public GraphViewerThread(String name)
	{
		super(name);
	}

	/** La gráfica recibida, o null si la petición o el análisis han fallado. */
	public synchronized GraphXML getGraph()
	{
		return graph;
	}

	private synchronized void setGraph(GraphXML graph)
	{
		this.graph = graph;
	}

	@Override
	public void run()
	{
		if (!getURLConnection(0))
			return;

		InputStream stream = null;

		// tryToConnect puede mostrar el diálogo de login
		if (tryToConnect() == HttpURLConnection.HTTP_OK)
		{
			try
			{
				stream = getInputStream();
				if (stream != null && Circontrol.factory != null)
				{
					GraphXML xml = new GraphXML();
					Circontrol.factory.newSAXParser().parse(stream, xml);
					setGraph(xml);
				}
			}
			catch (Exception e)
			{
				System.out.println("GraphViewerThread : " + e.getMessage());
			}
		}

		closeAll(stream);
	}
}
