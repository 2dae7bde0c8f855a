/*
 * A desktop window that runs an Updater on a background thread, shows its progress and starts the
 * game once syncing is done. Updater callbacks arrive on that background thread: they store status
 * and progress in volatile fields and queue this object on the Swing event thread, where run
 * copies those fields into the widgets. Files are synced into a download folder under the user's
 * data directory. On completion the client jar is started as a separate Java process, and the
 * launcher exits once that process responds.
 */
package fabrica.updater;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class LauncherDesktop extends JFrame implements UpdaterListener, Runnable
{
	private static final long serialVersionUID = 1L;
	
	private final String baseGameDir;
    
	private final JTextArea statusLabel;
    private final JProgressBar globalProgressBar;
    private final JProgressBar fileProgressBar;
        
    /**
     * Written by updater callbacks and read by run on the event thread, so volatile makes each
     * write visible there.
     */
    volatile String status;
    volatile int globalProgress;
    volatile int fileProgress;
    Files files = new LwjglFiles(); 
    /**
     * The canonical download folder: it is the updater's storage root and holds the client folder
     * the game starts from.
     */
    private String outputDir;
    
    public LauncherDesktop(String title, final String host, final String urlPath, String baseGameDir, String downloadDir)
    {         
    	this.baseGameDir = baseGameDir;
    	
		this.setTitle(title);
    	this.setSize(300, 200);
    	this.setResizable(false);
    	this.setLocationRelativeTo(null);
    	this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    	
    	JPanel panel = new JPanel();
    	panel.setBorder(new EmptyBorder(20, 20, 20, 20));
        this.getContentPane().add(panel);    	
    	
    	GridLayout layout = new GridLayout(4, 1);
    	panel.setLayout(layout);
    	
    	this.statusLabel = new JTextArea("Connecting...");
    	this.statusLabel.setBorder(new LineBorder(Color.lightGray, 1));
    	this.statusLabel.setBackground(new Color(240,240,240));
    	this.statusLabel.setEditable(false);
    	this.statusLabel.setLineWrap(true);
    	
    	this.globalProgressBar = new JProgressBar();
    	this.globalProgressBar.setMaximum(100);
    	this.globalProgressBar.setBorder(new EmptyBorder(10,0,10,0));
    	
    	this.fileProgressBar = new JProgressBar();
    	this.fileProgressBar.setMaximum(100);
    	this.fileProgressBar.setBorder(new EmptyBorder(10,0,10,0));
    	    	
    	panel.add(new JLabel("Status:"));
    	panel.add(this.statusLabel);
    	panel.add(this.fileProgressBar);
    	panel.add(this.globalProgressBar);
    	
    	
    	File userDataDir;
		// On Windows the AppData folder is preferred, with the home directory as fallback if
		// AppData does not exist; other systems use the home directory.
		if (System.getProperty("os.name").toUpperCase().contains("WIN"))
		{
		    userDataDir = new File(System.getenv("AppData"));
		    if (!userDataDir.exists()){
		    	userDataDir = new File(System.getProperty("user.home"));
		    }
		}
		else
		{
		    userDataDir = new File(System.getProperty("user.home"));
		}
    		
    	try {
			// If canonicalising throws IOException, its message is shown in the status box and no
			// update runs.
			this.outputDir = new File(userDataDir, downloadDir).getCanonicalPath();
			System.out.println(this.outputDir);
			// No libGDX application runs here; the updater reads Gdx.files for bundled assets
			Gdx.files = this.files;
	    	Updater updater = new Updater(host, urlPath, this.outputDir, this)
	    	{
				@Override
				protected FileHandle getOrCreateStorageDirectory(String path) throws IOException {
					return LauncherDesktop.this.files.absolute(path);
				}
	    	};  
	    	(new Thread(updater)).start();
		} catch (IOException e) {
			this.statusLabel.setText(e.getMessage());
		}
    }

	/**
	 * Accepting every version means the updater always fetches and syncs the full file list.
	 */
	@Override
	public boolean onVersionChange(String newVersion) {
		return true;
	}
	
	/**
	 * Runs on the Swing event thread through invokeLater and shows whatever values are current
	 * when it runs.
	 */
	@Override
	public void run() {
		this.statusLabel.setText(this.status);
		this.globalProgressBar.setValue(this.globalProgress);
		this.fileProgressBar.setValue(this.fileProgress);
	}

	/**
	 * Expects five arguments in this order: window title, update host, URL path, the argument
	 * passed to the client, and the download folder name relative to the user data directory.
	 */
	public static void main(final String[] args)
	{
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                LauncherDesktop ex = new LauncherDesktop(args[0], args[1], args[2], args[3], args[4]);
                ex.setVisible(true);
            }
        });
    }

	@Override
	public void onProgress(int progress) {
		this.globalProgress = progress;
		SwingUtilities.invokeLater(this);		
	}

	@Override
	public void onFileProgress(String filename, int progress) {
		this.status = filename;
		this.fileProgress = progress;
		SwingUtilities.invokeLater(this);
	}

	/**
	 * Tries the java command first and javaw second; an exception from the first attempt skips the
	 * second and its message is shown instead.
	 */
	@Override
	public void onComplete() {
		this.status = "Starting game...";
		this.globalProgress = 100;
		this.fileProgress = 100;
		SwingUtilities.invokeLater(this);
				
		try {
			if (launch("java")) {
				System.exit(0);
			}
			else if (launch("javaw")) {
				System.exit(0);
			}
			else {
				this.status = "Unable to start game: " + this.baseGameDir;		
				this.statusLabel.setForeground(Color.red);
				SwingUtilities.invokeLater(this);
			}
	    } catch (Exception e) {
	    	this.status = "Unable to start game: " + e.getMessage();
	    	this.statusLabel.setForeground(Color.red);
	        SwingUtilities.invokeLater(this);
	    }
	}

    /**
     * Runs client.jar from the client subfolder of the download folder, with baseGameDir as its
     * only argument. The process is polled once a second, and if the check fails it is destroyed
     * and false is returned.
     */
    private boolean launch(String javaCmd) throws Exception {
    	boolean result = true;
    	ProcessBuilder pb = new ProcessBuilder(javaCmd, "-jar", "client.jar", this.baseGameDir);
	    pb.directory(new File(this.outputDir, "client"));
	    Process proc = pb.start();

	    // The game counts as started once it writes output within ten seconds
	    for(int i = 0; i < 10; i++) {
	    	Thread.sleep(1*1000);
	    	if(proc.getInputStream().available() > 0) {
	    		return result;
	    	}
	    }	    
	    proc.destroy();
	    return result = false;
	}

	@Override
	public void onSyncError(String message, String type, Exception error) {
		this.status = message;
		this.statusLabel.setForeground(Color.red);	
		SwingUtilities.invokeLater(this);
	}

	@Override
	public void onFailure(String message) {
		this.status = message;
		this.statusLabel.setForeground(Color.red);	
		SwingUtilities.invokeLater(this);
	}   
}
