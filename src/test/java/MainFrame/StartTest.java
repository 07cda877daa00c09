/*
 * Starts MainFrame.MainFrame in a separate JVM, with its settings directory and ProgramData
 * environment pointed at temporary folders. start runs the current JVM's java binary on
 * target/classes and shares this process's console. One test seeds an old properties file and
 * polls Circontrol from the test JVM until the converted connection list appears. The other writes
 * timeout settings for some runs and checks which processes end. Every started process is
 * destroyed in a finally block.
 */
package MainFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.Circontrol;
import Base.ConnectionInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Ui;

/** Runs the program's start in a process of its own. */
class StartTest
{
    @TempDir
    Path dir;

    Process start(Path settings, String programData) throws IOException
    {
        // The JDK-internal naming package is exported to classpath code; the settings folder is
        // passed as a system property.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "--add-exports", "java.naming/com.sun.jndi.toolkit.url=ALL-UNNAMED",
            "-D" + Circontrol.SETTINGS_DIR + "=" + settings, "-cp", new File("target/classes").getAbsolutePath(), "MainFrame.MainFrame");
        // The program reads ProgramData from its environment, so each run gets its own value.
        pb.environment().put("ProgramData", programData);
        return pb.inheritIO().start();
    }

    @Test
    void aVersion100SettingsFileIsConvertedAtStart() throws Exception
    {
        // One lastUrls entry holds four space- or newline-separated addresses in the old
        // properties format.
        Files.writeString(dir.resolve(".monitoring-client.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
            + "<properties><entry key=\"lastUrls\">plant:8080\nplainhost %%bad https://secure.example</entry></properties>");
        Process p = start(dir, dir.toString());
        try
        {
            // This JVM reads the same folder as the child process.
            System.setProperty(Circontrol.SETTINGS_DIR, dir.toString());
            // the program may be writing the file while it is read
            Ui.waitUntil(() -> {
                Circontrol.loadLastUrls();
                try
                {
                    return Circontrol.cfgLoadListLastUrlConnections().size() == 3;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            }, 20000);
            // The conversion leaves the version file at this client's version.
            assertEquals(Circontrol.clientVersion, Circontrol.loadVersionXML().toString());
            ArrayList<ConnectionInfo> list = Circontrol.cfgLoadListLastUrlConnections();
            // The name keeps the entry's text as written, while ip and port are split from it.
            assertEquals("plant:8080", list.get(0).getName());
            assertEquals("plant", list.get(0).getIp());
            assertEquals(8080, list.get(0).getPort());
            // an entry with no port takes its scheme's, and one that does not parse is left out
            assertEquals("plainhost:80", list.get(1).getIp() + ":" + list.get(1).getPort());
            assertFalse(list.get(1).isHttps());
            assertEquals("secure.example:443", list.get(2).getIp() + ":" + list.get(2).getPort());
            assertTrue(list.get(2).isHttps());
        }
        finally
        {
            p.destroy();
        }
    }

    @Test
    void theWatchdogEndsTheProgramAfterItsMinutes() throws Exception
    {
        // getApplicationFile() appends a Windows path to ProgramData: on Linux one file name beside it
        Method file = ApplicationTimeoutCloser.class.getDeclaredMethod("getApplicationFile");
        file.setAccessible(true);
        // Keeps only the part that getApplicationFile appends after this process's ProgramData.
        String name = ((String) file.invoke(new ApplicationTimeoutCloser())).substring(String.valueOf(System.getenv("ProgramData")).length());
        String[] minutes = { "1", "0" };
        Process[] runs = new Process[3];
        for (int i = 0; i < 3; i++)
        {
            Path pd = Files.createDirectory(dir.resolve("pd" + i));
            // Run 0 gets a one-minute timeout and run 1 zero minutes; run 2 has no settings file.
            // Each file sits at pdN plus the appended name, which is where the run's own
            // ProgramData points.
            if (i < 2) Files.writeString(dir.resolve("pd" + i + name),
                "<settings><clientTimeoutMinutes>" + minutes[i] + "</clientTimeoutMinutes></settings>");
            runs[i] = start(pd, pd.toString());
        }
        try
        {
            // The one-minute run must end by itself with exit code 0 within 75 seconds. The
            // zero-minute run and the run without a file must still be alive three seconds after
            // that.
            assertTrue(runs[0].waitFor(75, TimeUnit.SECONDS));
            assertEquals(0, runs[0].exitValue());
            Thread.sleep(3000);
            assertTrue(runs[1].isAlive());
            assertTrue(runs[2].isAlive());
        }
        finally
        {
            for (Process p : runs) p.destroy();
        }
    }
}
