/*
 * A Swing window for choosing a server connection by name, host, port and http/https scheme, with
 * a popup of saved recent connections. The fields start from the last saved connection, and the
 * popup can fill them from a saved entry or delete one. On OK, actionPerformed validates the port
 * and host, checks connect permission, asks for confirmation, then stores the entry as
 * activeConnectionInfo, saves it to the recent list and hides the window. Finally it dispatches an
 * IPConnectionEvent, which processEvent routes to every registered listener; listeners can then
 * read getUrl and isHttps. lastUrls, ipsMenu and boundsIPSMENU are shared between the action
 * branches.
 */
package MainFrame;

import Base.Circontrol;
import Base.ConnectionInfo;
import Base.DocumentSizeFilter;
import Base.Language;
import Base.XCLayout;

import Events.IPConnectionEvent;
import Events.IPConnectionListener;

import JControls.JMenuItemEx;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class IPConnectionFrame extends JFrame implements ActionListener 
{
	private JLabel ipLabel=null;
	private JTextField ipEdit=null;
	private JButton ipsButton=null;
	private JPopupMenu ipsMenu=null;
	private JLabel portLabel=null;
	private JTextField portEdit=null;
        
        private JLabel nameIpLabel=null;
	private JTextField nameIpEdit=null;
	private JButton okButton=null;
	private JButton cancelButton=null;
        /**
         * Keeps the http and https radio buttons mutually exclusive.
         */
        private ButtonGroup buttonGroup; 
        private JRadioButton httpConnection;
        private JRadioButton httpsConnection;
        /**
         * Stays null until the popup is first opened; the delete branch reuses it to reopen the
         * popup in the same place.
         */
        private Rectangle boundsIPSMENU= null;
        
        /**
         * Seeded in the constructor from saved configuration and replaced only after a confirmed
         * OK. getUrl and isHttps read it, so it must be non-null before they are called.
         */
        ConnectionInfo activeConnectionInfo = null ;
        
	/**
	 * Reloaded from configuration before each use. The delete branch edits the copy loaded by the
	 * most recent popup build.
	 */
	private ArrayList<ConnectionInfo> lastUrls=null;
	/**
	 * Listeners are notified in the order they were added.
	 */
	protected final ArrayList<IPConnectionListener> receptores= new ArrayList<IPConnectionListener>();

	public void addIPConnectionListener(IPConnectionListener l) 
	{
		receptores.add(l);
	}

	/**
	 * Custom IPConnectionEvent objects are sent through dispatchEvent to this override. Id 2000
	 * lies above AWTEvent.RESERVED_ID_MAX, the range AWT leaves for application events.
	 */
	protected void processEvent(final AWTEvent evt) 
	{	
		if(evt instanceof IPConnectionEvent)
			processIPConnectionEvent((IPConnectionEvent)evt);
		else
			super.processEvent(evt);
	}

	protected void processIPConnectionEvent(final IPConnectionEvent evt) 
	{
            // Listeners run on the thread that dispatched the event, which is the event thread
            // when the OK button fires.
            synchronized(receptores)  {
                for(IPConnectionListener action: receptores)
                        action.ipConnectionEvent(evt);
            }
	}

	public String getUrl()
	{
            return activeConnectionInfo.getIp() + ":"+activeConnectionInfo.getPort();
	}
	
	public boolean isHttps()
	{
            return activeConnectionInfo.isHttps();
	}

	/**
	 * Only the name, host and port fields are refreshed; the http/https radio buttons keep
	 * whatever the constructor or popup set.
	 */
	private void updateFields()
	{
            if (activeConnectionInfo != null) 
            {
                nameIpEdit.setText(activeConnectionInfo.getName());
                ipEdit.setText(activeConnectionInfo.getIp());
                portEdit.setText(activeConnectionInfo.getPort().toString());
            }
	}

    /**
     * Every child is cast to JComponent, so the container must hold only Swing components. It
     * descends only into children with more than one child, plus the viewport of any scroll pane.
     */
    protected void updateUI(final JComponent comp) 
    {
        JComponent miComp;
        for (int i = 0; i < comp.getComponentCount(); i++) 
        {
            miComp = (JComponent) comp.getComponent(i);
            miComp.updateUI();
            if (miComp.getComponentCount() > 1) 
            {
                updateUI(miComp);
            }
            if (miComp instanceof JScrollPane) 
            {
                updateUI(((JScrollPane) miComp).getViewport());
            }
        }
    }

    /*
     * Control when the user changes de style
     */
    public void updateUI() 
    {
        ipLabel.updateUI();
        ipsButton.updateUI();
        if (ipsMenu != null)
            ipsMenu.updateUI();
        ipEdit.updateUI();
        portLabel.updateUI();
        portEdit.updateUI();
        okButton.updateUI();
        cancelButton.updateUI();
        nameIpLabel.updateUI();
        nameIpEdit.updateUI();
        httpConnection.updateUI();
        httpsConnection.updateUI();
        updateUI((JComponent) this.getContentPane());
    }

	/**
	 * Builds every control, wires all buttons to actionPerformed, and nests XCLayout panels: outer
	 * rows, then a padded grid of labelled fields, then a row of OK and Cancel. In each layout,
	 * children are added in the same order as the sizes declared for it.
	 */
	public IPConnectionFrame(ArrayList<String> list) {
		super();
		setIconImage(Circontrol.getApplicationImage());
		setTitle(Language.get("IDS_10034"));
		ImageIcon icon=new ImageIcon(getClass().getResource("/resources/ok.png"));
		okButton=new JButton(Language.get("IDS_10050"),icon);
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		okButton.setEnabled(true);
		icon=new ImageIcon(getClass().getResource("/resources/cancel.png"));
		cancelButton=new JButton(Language.get("IDS_10051"),icon);
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);
		icon=new ImageIcon(getClass().getResource("/resources/submenuopen.gif"));
		ipsButton=new JButton("",icon);
		ipsButton.setActionCommand("IPSMENU");
                ipsButton.setFocusable(false);
		ipsButton.addActionListener(this);
		
		// The recent-connections button is enabled only when saved entries exist.
		lastUrls=Circontrol.cfgLoadListLastUrlConnections();
		if(lastUrls.isEmpty()==true)
			ipsButton.setEnabled(false);
		else
			ipsButton.setEnabled(true);
		
		// Enter activates OK as the default button, and Escape, bound at window level, hides the
		// frame like Cancel.
		getRootPane().setDefaultButton(okButton);
		KeyStroke keyStroke = KeyStroke.getKeyStroke("ESCAPE");
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent actionevent) {
				setVisible(false);
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke , "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", action);
	    ConnectionInfo info = Circontrol.loadLastURLConnection();
	        
		ipLabel=new JLabel(Language.get("IDS_10035"));
		ipEdit=new JTextField();
		ipEdit.setText(info.getIp());
		Document doc1 = ipEdit.getDocument();
		// Only AbstractDocument supports setDocumentFilter, hence the type check.
		if (doc1 instanceof AbstractDocument) 
		{
			AbstractDocument doc2 = (AbstractDocument) doc1;        
			doc2.setDocumentFilter(new DocumentSizeFilter(80));
		}
		ipEdit.setMargin(new Insets(2,2,2,2));
			
		portLabel=new JLabel(Language.get("IDS_10036"));
		portEdit=new JTextField();
		portEdit.setText(info.getPort().toString());
		Document doc = portEdit.getDocument();
		if (doc instanceof AbstractDocument) 
		{
			AbstractDocument doc2 = (AbstractDocument) doc;        
			doc2.setDocumentFilter(new DocumentSizeFilter(5,2,null));
		}
		portEdit.setMargin(new Insets(2,2,2,2));
                
                nameIpLabel =new JLabel(Language.get("IDS_00355"));
		nameIpEdit=new JTextField();
		nameIpEdit.setText(info.getName());
		nameIpEdit.setMargin(new Insets(2,2,2,2));
                
                nameIpEdit.setToolTipText(Language.get("IDS_10281"));
                ipEdit.setToolTipText(Language.get("IDS_10282"));
                portEdit.setToolTipText(Language.get("IDS_10283"));

               
                buttonGroup = new ButtonGroup();
                httpConnection = new JRadioButton("Http");
                httpConnection.addActionListener(this);
                httpsConnection = new JRadioButton("Https");
                httpsConnection.addActionListener(this);
                
                httpConnection.setSelected(!info.isHttps());
                httpsConnection.setSelected(info.isHttps());
                
                buttonGroup.add(httpConnection);
                buttonGroup.add(httpsConnection);
                
		XCLayout xcv = new XCLayout(false);
		getContentPane().setLayout(xcv);
		
		xcv.addSize(-3);
		xcv.addSize(100.0);// grid
		xcv.addSize(-3);
		// Converts the button's preferred pixel height to millimetres (25.4 mm per inch) and
		// negates it. For example, 25 px at 96 dpi gives -25.4*25/96 = -6.6, which truncates to
		// -6.
		xcv.addSize((int)(-25.4*okButton.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		xcv.addSize(-3);
		
		getContentPane().add(new JPanel());//0
		
          	XCLayout ipxcv = new XCLayout(true);
		ipxcv.addSize(90.0); 
		ipxcv.addSize(3.0); 
		ipxcv.addSize(7.0); 
		JPanel jpAux = new JPanel();
                jpAux.setOpaque(false);
		jpAux.setLayout(ipxcv);
		jpAux.add(ipEdit);//0
		jpAux.add(new JPanel());//1
		jpAux.add(ipsButton);//2
                
                                          //  http | https
                XCLayout httpsxcv = new XCLayout(true);
		httpsxcv.addSize(-1.0); 
		httpsxcv.addSize(50.0); 
		httpsxcv.addSize(-1.0); 
                httpsxcv.addSize(50.0);
		httpsxcv.addSize(-1.0); 
                JPanel jpAux2= new JPanel();
		jpAux2.setLayout(httpsxcv);
                jpAux2.add(new JPanel());
                jpAux2.add(httpConnection);
                jpAux2.add(new JPanel());
		jpAux2.add(httpsConnection);
                jpAux2.add(new JPanel());
		
		XCLayout gridxcv = new XCLayout(false);
                                                                   //  Grid
		gridxcv.addSize(33.0); 
		gridxcv.addSize((int)(-25.4*nameIpLabel.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		gridxcv.addSize(-1.0); 
		gridxcv.addSize((int)(-25.4*nameIpEdit.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		gridxcv.addSize(33.0); 
		gridxcv.addSize((int)(-25.4*ipLabel.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
                gridxcv.addSize(-1.0); 
		gridxcv.addSize((int)(-25.4*ipEdit.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		gridxcv.addSize(34.0); 
		gridxcv.addSize((int)(-25.4*portLabel.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		gridxcv.addSize(-1.0); 
		gridxcv.addSize((int)(-25.4*portEdit.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
		gridxcv.addSize(-1.0); 
                gridxcv.addSize((int)(-25.4*httpConnection.getPreferredSize().height/Toolkit.getDefaultToolkit().getScreenResolution()));
                gridxcv.addSize(33.0);
		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(gridxcv);
		gridPanel.add(new JPanel());//0
		gridPanel.add(nameIpLabel);//1
                gridPanel.add(new JPanel());//2
                gridPanel.add(nameIpEdit);//3
                gridPanel.add(new JPanel());//4
                gridPanel.add(ipLabel);//5
                gridPanel.add(new JPanel());//6          
		gridPanel.add(jpAux);//7
                gridPanel.add(new JPanel());//8
                gridPanel.add(portLabel);//9
                gridPanel.add(new JPanel());//10          
		gridPanel.add(portEdit);//11
                gridPanel.add(new JPanel());//12
		gridPanel.add(jpAux2);//13
                gridPanel.add(new JPanel());//14              
		
		jpAux = new JPanel();
		xcv = new XCLayout(true);
		xcv.addSize(-3);
		xcv.addSize(100.0);// grid
		xcv.addSize(-3);
		jpAux.setLayout(xcv);
		jpAux.add(new JPanel());//0
		jpAux.add(gridPanel);//1
		jpAux.add(new JPanel());//2
		getContentPane().add(jpAux);
		
		getContentPane().add(new JPanel());//2
		
		xcv = new XCLayout(true);
		xcv.addSize(7.0);//0 
		xcv.addSize(40.0);
		xcv.addSize(6.0);//0 
		xcv.addSize(40.0);
		xcv.addSize(7.0);//0 
		jpAux = new JPanel();
		jpAux.setOpaque(false);
		jpAux.setLayout(xcv);
		jpAux.add(new JPanel());//0
		jpAux.add(okButton);//1
		jpAux.add(new JPanel());//2
		jpAux.add(cancelButton);//3
		jpAux.add(new JPanel());//4
		getContentPane().add(jpAux);
		
		getContentPane().add(new JPanel());//4
		
		// This second saved value overrides what the fields were given above whenever it is
		// non-null, because updateFields rewrites them from it.
		activeConnectionInfo = Circontrol.cfgLoadLastUrlConnection();
		
		// Inicializamos los campos con la última conexión
		updateFields();
	}

	/**
	 * Returns false only if an installed SecurityManager refuses a socket connection to that host
	 * and port. Without a security manager the answer is always true.
	 */
	private boolean checkPermission(String ipAddress,String port) 
	{
            boolean permission = true;
            SecurityManager sm = System.getSecurityManager();
            try {
                if (sm != null) { 
                    sm.checkConnect(ipAddress, Integer.parseInt(port));
                }
            } catch (SecurityException e) { 
                permission = false;	
            }     
            return (permission);      
	}	

	/**
	 * Saves a copy of activeConnectionInfo into the recent list, keyed by name. An entry with the
	 * same name is removed and the copy is appended at the end, so the newest choice comes last.
	 * The list and the last connection are then stored, the latter as "host:port" plus the https
	 * flag.
	 */
	private void updateListOfLastUrlConnections()
	{
            lastUrls=Circontrol.cfgLoadListLastUrlConnections();
            ConnectionInfo info = new ConnectionInfo ();
            info .setIp(activeConnectionInfo.getIp());
            info .setPort(activeConnectionInfo.getPort());
            info.setName(activeConnectionInfo.getName());
            info.setHttps(activeConnectionInfo.isHttps());
            boolean bFound=false;
            for(int j=0;j<lastUrls.size();j++)
            {
                if(lastUrls.get(j).getName().equals(info.getName() )==true)
                {
                    lastUrls.remove(j);
                    lastUrls.add(info);
                    bFound=true;
                    break;
                }
            }
            if(bFound==false)
                    lastUrls.add(info);
            if(lastUrls.isEmpty()==true)
                    lastUrls.add(info);

            Circontrol.cfgSaveListLastUrlConnections(lastUrls);
            Circontrol.cfgSaveLastUrlConnection(info.getIp()+":"+info.getPort().toString(),info.isHttps());
	}

	/**
	 * Rebuilds the popup on every call. Each menu item holds its ConnectionInfo for the POPUP
	 * branch and carries a small delete button, aligned right by the FlowLayout. The popup's
	 * preferred width is widened by one icon width to make room for that button.
	 */
	private void createPopupListOfUrlConnections()
	{
            lastUrls=Circontrol.cfgLoadListLastUrlConnections();
            ipsMenu=new JPopupMenu();
            JMenuItemEx jmi;
            JButton bt;
            ImageIcon icon = new ImageIcon(getClass().getResource("/resources/cancel2.png"));
            for(int i=0;i<lastUrls.size();i++)
            {
                jmi=new JMenuItemEx(lastUrls.get(i).getHTMLText(),null,lastUrls.get(i));
                jmi.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
                bt=new JButton(icon);
                bt.setMargin(new Insets(0,2,0,2));
                bt.setActionCommand("DELETECONN");
                bt.addActionListener(this);
                bt.setBorderPainted(false);
                bt.setContentAreaFilled(false);
                jmi.add(bt);
                jmi.setFont(new Font("Arial",Font.PLAIN,12));
                jmi.setActionCommand("POPUP");
                jmi.addActionListener(this);
                ipsMenu.add(jmi);
            }
            Dimension dim=ipsMenu.getPreferredSize();
            dim.width+=icon.getIconWidth();
            ipsMenu.setPreferredSize(dim);
	}

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent arg0) 
    {
        // Each check that fails shows a message and returns, leaving the window open.
        if(arg0.getActionCommand().equals("OK")) 
        {
            boolean isValidIP=false;
            ConnectionInfo info = new ConnectionInfo ();
            info.setIp(ipEdit.getText());
            try {
                // Non-numeric or out-of-int-range text fails here, before the range test below.
                info.setPort( Integer.valueOf(portEdit.getText()));
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,	Language.get("IDS_10038"));
                return;
            }
            info.setName(nameIpEdit.getText());
            info.setHttps(httpsConnection.isSelected());
            // Validamos Ip del circontrol
            if(!info.getPort().toString().matches("[0-5]?[0-9]?[0-9]?[0-9]?[0-9]|6[0-4][0-9][0-9][0-9]|65[0-4][0-9][0-9]|655[0-2][0-9]|6553[0-5]"))
            {
                JOptionPane.showMessageDialog(this,	Language.get("IDS_10038"));
                return;
            }
            try 
            {
                // Both constructions are only syntax checks on the host; the objects are
                // discarded.
                new URL("http", info.getIp(), info.getPort().intValue(), "");
                new URI("http://" + info.getIp() + ":" + info.getPort().toString());
            } catch (MalformedURLException e) {
                    JOptionPane.showMessageDialog(this, Language.get("IDS_10037"));
                    return;
            } catch (URISyntaxException e) {
                    JOptionPane.showMessageDialog(this, Language.get("IDS_10037"));
                    return;
            }

            if(info.getIp().length() < 3) {
                    JOptionPane.showMessageDialog(this, Language.get("IDS_10037"));
                    return;
            } else {
                    boolean permitIP=checkPermission(info.getIp(),info.getPort().toString());
                    if(permitIP==true)
                            isValidIP=true;					
            }
            if(isValidIP==false)
            {
                    JOptionPane.showMessageDialog(this,	Language.get("IDS_10042"));
                    return;
            }
            boolean permitIP=checkPermission(info.getIp(),info.getPort().toString());
            if(permitIP==false)
            {
                    JOptionPane.showMessageDialog(this,	Language.get("IDS_10042"));
                    return;
            }
            // Only a Yes answer commits the entry, persists it, hides the window and notifies
            // listeners; No leaves the window open with the fields unchanged.
            if(JOptionPane.showConfirmDialog(this,	Language.get("IDS_10039")+" "+info.getText(),Language.get("IDS_10034"),JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
            {
                    activeConnectionInfo = info ;
                    updateListOfLastUrlConnections();
                    setVisible(false);
                    dispatchEvent(new IPConnectionEvent(this,2000));
            }
            // Runs after either answer, so the recent-connections button is enabled from then on.
            ipsButton.setEnabled(true);
        } else if(arg0.getActionCommand().equals("CANCEL")) {
                setVisible(false);
        } else if(arg0.getActionCommand().equals("IPSMENU")) {
                createPopupListOfUrlConnections();
                boundsIPSMENU=ipsButton.getBounds();
                // The popup is anchored to the component at the frame's origin. x is the button's
                // right edge plus its width again, and y is half the frame height.
                ipsMenu.show(getComponentAt(0,0),(int)(boundsIPSMENU.getMaxX()+boundsIPSMENU.getWidth()),getHeight()/2);
        } else if(arg0.getActionCommand().equals("POPUP")) {
                JMenuItemEx item=(JMenuItemEx)arg0.getSource();
                ConnectionInfo info =(ConnectionInfo)item.getInfo();
                nameIpEdit.setText(info.getName());
                ipEdit.setText(info.getIp());
                portEdit.setText(info.getPort().toString());	
                ipsMenu.setVisible(false);
                
                // Both radio buttons are set explicitly so the group reflects the saved scheme.
                httpConnection.setSelected(!info.isHttps());
                httpsConnection.setSelected(info.isHttps());
        } else if(arg0.getActionCommand().equals("DELETECONN")) {
                ipsMenu.setVisible(false);
                JButton bt=(JButton)arg0.getSource();
                // The delete button was added straight into its menu item, so its parent is the
                // JMenuItemEx holding the entry.
                JMenuItemEx item=(JMenuItemEx)bt.getParent();
                ConnectionInfo info =(ConnectionInfo)item.getInfo();
                String szName=info.getName();
                if(JOptionPane.showConfirmDialog(this,
                                String.format((Language.get("IDS_10286") == null) ? "" : Language.get("IDS_10286"), info.getText()),
                                Language.get("IDS_10132"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Only the first entry whose name matches is removed. The list is then saved,
                    // and the popup is rebuilt and reopened at the last position if one was
                    // recorded.
                    for(int i=0;i<lastUrls.size();i++) {
                        if(lastUrls.get(i).getName().equals(szName)) {
                            lastUrls.remove(i);
                            Circontrol.cfgSaveListLastUrlConnections(lastUrls);
                            createPopupListOfUrlConnections();
                            if(boundsIPSMENU!=null)
                                    ipsMenu.show(getComponentAt(0,0),(int)(boundsIPSMENU.getMaxX()+boundsIPSMENU.getWidth()),getHeight()/2);	
                            break;
                        }
                    }
                }
        }
    }
}
