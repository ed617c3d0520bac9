/*
 * Fetches RXupdater.jar from the serverHost base URL into a .recordingexpress folder under the
 * user's home directory, then loads a fixed updater class from it and runs its main with this
 * program's arguments. It repeats Bootstrap's steps with its own host default, JAR path, cache
 * folder and class name, and it also prints the loaded class. Any exception is printed and shown
 * in an error dialog that names the server.
 */
package net.telmenex.am3.webstartreplacementmsi;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class RXbootstrap
{
    public static void main(String[] args)
    {
        String serverHost = System.getProperty("serverHost", "https://updates-two.example");
        String updaterJarUrl = serverHost + "/RXupdater.jar";
        try
        {
            //
            // Find/create cache directory under user home
            //
            File homedir = new File(System.getProperty("user.home"));
            File cachedir = new File(homedir, ".recordingexpress");
            cachedir.mkdirs();

            //
            // Pull down JAR from server
            //
            URL url = new URL(updaterJarUrl);
            byte[] jarBytes = CopyUtil.getAsBytes(url);

            //
            // Copy it into cache directory
            //
            File cacheJarFile = new File(cachedir, "RXupdater.jar");
            // Deleting before writing makes each run store the newest download; should the delete
            // fail, the write is skipped and the existing JAR is loaded.
            cacheJarFile.delete();
            if (!cacheJarFile.exists())
            {
                CopyUtil.copy(jarBytes, cacheJarFile);
            }

            //
            // Load the jar in the cachedir
            //
            URLClassLoader jarClassLoader = new URLClassLoader(new URL[]{cacheJarFile.toURI().toURL()});
            Thread.currentThread().setContextClassLoader(jarClassLoader);
            Class<?> mainClass = jarClassLoader.loadClass("net.telmenex.am3.msiupdater.RXupdater");
            System.out.println(mainClass);
            Method mainMethod = mainClass.getMethod("main", String[].class);
            // Casting args to Object passes it as the one String[] argument instead of spreading
            // it as varargs.
            mainMethod.invoke(null, (Object) args);
        } catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                javax.swing.UIManager.setLookAndFeel(
                    javax.swing.UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            javax.swing.JOptionPane.showMessageDialog(
                null,
                "The URL " + serverHost + " is not responding to requests at this time.",
                "UNABLE TO CONTACT SERVER",
                javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
