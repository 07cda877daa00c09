package Tables;

import Base.AbstractView;
import Base.Circontrol;
import Base.DeviceInfo;
import Base.EmptySetupView;
import Base.EmptyView;
import Base.JDefinedToolBar;
import Base.Language;
import Base.ToolBar;
import Base.XCLayout;

import DeviceEvents.DeviceEventsSetupView;

import Dialogs.GoToDlg;

import Events.JDefinedToolButtonEvent;
import Events.JDefinedToolButtonListener;

import Requests.PSThread;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A view that asks the setup's server for a table document (request, with the setup's
 * parameters) and shows it: a loading placeholder first, then the table with the document's
 * toolbar at its foot, or a message. The work runs in passes on the event thread.
 */
public class TableView extends AbstractView implements Runnable, JDefinedToolButtonListener, Printable
{
/** Asks the request once and parses the answer. */
private static class TableThread extends PSThread
{
	private TableXML tableXml = null;

	@Override
	public void run()
	{
		if (getURLConnection(0))
		{
			InputStream is = null;
			if (tryToConnect() == HttpURLConnection.HTTP_OK && (is = getInputStream()) != null)
			{
				try
				{
					TableXML t = new TableXML();
					Circontrol.factory.newSAXParser().parse(is, t);
					tableXml = t;
				}
				catch (Exception e)
				{
					System.out.println("TableThread : " + e.getMessage());
				}
			}
			closeAll(is);
		}
	}
}

protected String request = null;
protected Table table = null;
private JPanel view = new JPanel();
private Thread tableThread = null;
/** The request to start or being answered; null while idle. */
private TableThread tableRequest = new TableThread();
private JDefinedToolBar toolbar = null;
private boolean visibleToolbar = Circontrol.cfgLoadVisibleInternalToolbar();
private boolean needReload = false;

public TableView(DeviceEventsSetupView setup)
{
	this.setupView = setup;
	setBorder(null);
	setOpaque(false);
	view.setOpaque(false);
	setViewportView(view);
	showMessage(null, Circontrol.getLoadingIconSequence());
	tableThread = new Thread(this, "TableThread");
	tableThread.start();
}

/** The placeholder with a text and an icon, in place of whatever the view shows. */
private void showMessage(String text, ImageIcon icon)
{
	if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
		((EmptyView)view.getComponent(0)).frozenView(false);
	view.removeAll();
	view.setLayout(new XCLayout(true));
	((XCLayout)view.getLayout()).addSize(100);
	view.add(new EmptyView(new EmptySetupView(text, icon, setupView.getBackgroundEmptyImage())));
	revalidate();
	repaint();
}

/** "?tag=value&tag=value" from the setup, empty when it has none. */
private String getParameters()
{
	DeviceEventsSetupView setup = (DeviceEventsSetupView)setupView;
	String parameters = "";
	for (int i = 0; i < setup.getNumberOfParams(); i++)
		parameters += (i == 0 ? "?" : "&") + setup.getTag(i) + "=" + setup.getValue(i);
	return parameters;
}

private boolean buildTable(TableXML xml)
{
	if (xml == null)
		return false;
	table = new Table();
	table.build(xml);
	view.removeAll();
	view.setLayout(new BorderLayout());
	toolbar = null;
	if (xml.getToolbar() != null && xml.getToolbar().getNumberOfButtons() > 0)
	{
		toolbar = new JDefinedToolBar();
		toolbar.addDefinedToolButtonListener(this);
		for (ToolBar.Button b : xml.getToolbar().getButtons())
		{
			toolbar.addButton(b.getImage(), b.getText(), b.getEnabled(), b.getType());
			for (ToolBar.Button.Option o : b.getOptions())
				toolbar.addOption(o.getText(), o.getEnabled(), o.getChecked(), o.getType());
			toolbar.addPopup(b.getText());
		}
		toolbar.setVisible(visibleToolbar);
		view.add(toolbar, BorderLayout.SOUTH);
	}
	view.add(table, BorderLayout.CENTER);
	return table.isTableWellFormed();
}

/** One pass of the work: start the request, show its answer, or start a reload. */
private void pass()
{
	if (tableRequest != null && tableRequest.getState() == Thread.State.NEW && request != null && enabled
		&& setupView.getUrl() != null && setupView.getUrl().length() != 0)
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		tableRequest.setURL(setupView.getUrl());
		tableRequest.setRequest(request);
		tableRequest.setParameters(getParameters());
		tableRequest.start();
	}
	else if (tableRequest != null && enabled && tableRequest.getState() == Thread.State.TERMINATED)
	{
		if (tableRequest.getResponseCode() == 401)
			showMessage(Language.get("IDS_10141"), new ImageIcon(getClass().getResource("/resources/cancel.png")));
		else if (tableRequest.getResponseCode() == 404)
			showMessage(Language.get("IDS_10186"), null);
		else if (!buildTable(tableRequest.tableXml))
			showMessage(Language.get("IDS_10066"), null);
		tableRequest = null;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		revalidate();
		repaint();
	}
	else if (tableRequest == null && needReload && enabled)
	{
		needReload = false;
		showMessage(null, Circontrol.getLoadingIconSequence());
		tableRequest = new TableThread();
	}
}

@Override
public void run()
{
	try
	{
		// Ends only when frozenView interrupts it.
		while (true)
		{
			SwingUtilities.invokeAndWait(this::pass);
			Thread.sleep(Circontrol.getSleepTimeApp());
		}
	}
	catch (Exception e)
	{
		System.out.println("TableView : " + e.getMessage());
	}
}

@Override
public void definedToolButtonEvent(JDefinedToolButtonEvent ev)
{
	if (tableRequest != null || table == null)
		return;
	// The id codes the button (thousands) and the option (the rest), both from 1.
	int id = ev.getID() - 1999;
	ToolBar.Button but = table.getTableXML().getToolbar().getButton(id / 1000 - 1);
	DeviceEventsSetupView newSetup = new DeviceEventsSetupView();
	if (id % 1000 != 0)
	{
		// The option's params go before the button's.
		ToolBar.Button.Option opt = but.getOption(id % 1000 - 1);
		for (int j = 0; j < opt.getNumberOfParams(); j++)
			newSetup.addTagValue(opt.getTag(j), opt.getValue(j));
		for (int j = 0; j < but.getNumberOfParams(); j++)
			newSetup.addTagValue(but.getTag(j), but.getValue(j));
	}
	else if (but.getType() == 0 || but.getType() == 4)
	{
		for (int j = 0; j < but.getNumberOfParams(); j++)
			newSetup.addTagValue(but.getTag(j), but.getValue(j));
	}
	else if (but.getType() == 1)
	{
		JButton source = (JButton)ev.getSource();
		GoToDlg goToDlg = new GoToDlg(Circontrol.getParentFrame(this), but.getValue("begin"), but.getValue("end"));
		goToDlg.setMaxDays(366);
		goToDlg.pack();
		goToDlg.setResizable(false);
		// Just above the pressed button.
		goToDlg.setLocation(source.getLocationOnScreen().x, source.getLocationOnScreen().y - goToDlg.getHeight());
		goToDlg.setVisible(true);
		if (!goToDlg.okSelected)
			return;
		for (int j = 0; j < but.getNumberOfParams(); j++)
			newSetup.addTagValue(but.getTag(j), but.getValue(j));
		if (goToDlg.getDateFrom() != null && goToDlg.getDateFrom().length() > 0)
			newSetup.addTagValue("begin", goToDlg.getDateFrom());
		if (goToDlg.getDateTo() != null && goToDlg.getDateTo().length() > 0)
			newSetup.addTagValue("end", goToDlg.getDateTo());
	}
	// Type 3 sends none: the setup's params are replaced by the gathered ones in every case.
	DeviceEventsSetupView setup = (DeviceEventsSetupView)setupView;
	setup.clear();
	for (int j = 0; j < newSetup.getNumberOfParams(); j++)
		setup.addTagValue(newSetup.getTag(j), newSetup.getValue(j));
	tableRequest = new TableThread();
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
}

@Override
public boolean reloadStrings()
{
	needReload = true;
	return true;
}

@Override
public boolean hasProperties()
{
	return false;
}

@Override
public boolean launchProperties()
{
	return false;
}

@Override
public boolean hasPrint()
{
	return table != null && table.getParent() == view && tableRequest == null;
}

@Override
public boolean launchPrint()
{
	printWithDialogs(this);
	return true;
}

/** The table as shown, scaled down to the page; one page. */
@Override
public int print(Graphics graphics, PageFormat pf, int page)
{
	if (page >= 1)
		return Printable.NO_SUCH_PAGE;
	Graphics2D g = (Graphics2D)graphics;
	g.translate(pf.getImageableX(), pf.getImageableY());
	double scale = Math.min(pf.getImageableWidth() / table.getWidth(), pf.getImageableHeight() / table.getHeight());
	if (scale < 1.0)
		g.scale(scale, scale);
	table.printAll(g);
	return Printable.PAGE_EXISTS;
}

@Override
public boolean hasExport()
{
	return hasPrint() && !Circontrol.isApplet;
}

/** A file ending in .csv gets the rows separated by ';' with ',' decimals, any other the text export. */
@Override
public boolean launchExport()
{
	JFileChooser fc = new JFileChooser();
	fc.setMultiSelectionEnabled(false);
	fc.setDialogTitle(Language.get("IDS_10139"));
	if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
		return true;
	File file = fc.getSelectedFile();
	String text;
	if (file.getName().toLowerCase().endsWith(".csv"))
	{
		table.setExportProperty("SEP", ";");
		table.setExportProperty("DECSEP", ",");
		text = table.exportToCsv();
	}
	else
	{
		table.setExportProperty("SEP", "\t");
		table.setExportProperty("DECSEP", ".");
		text = table.exportToTxt();
	}
	try
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
	catch (IOException | SecurityException ex)
	{
		JOptionPane.showMessageDialog(this, Language.get("IDS_10138"), Language.get("IDS_10066"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
	return true;
}

/** A disabled view makes no new request; while one is pending only the toolbar is disabled. */
@Override
public void enableView(boolean enabled)
{
	if (tableRequest == null)
		this.enabled = enabled;
	if (toolbar != null)
		toolbar.setEnabled(tableRequest == null && enabled);
}

/** Ends the view's work for good. */
@Override
public void frozenView(boolean frozen)
{
	if (tableThread != null)
		tableThread.interrupt();
	if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
		((EmptyView)view.getComponent(0)).frozenView(false);
}

@Override
public LinkedHashMap<String, String> getSelectedVariables()
{
	return null;
}

@Override
public ArrayList<DeviceInfo> getSelectedDevices()
{
	return null;
}

@Override
public String getTitle()
{
	if (table == null || table.getTitle() == null || table.getTitle().length() == 0)
		return Language.get("IDS_10129");
	return Circontrol.getTextToExport(table.getTitle());
}

@Override
public void setVisibleInternalToolbar(boolean visible)
{
	visibleToolbar = visible;
	if (toolbar != null)
		toolbar.setVisible(visible);
}
}
