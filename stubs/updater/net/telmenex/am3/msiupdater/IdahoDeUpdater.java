// Stand-in for the IdahoDeUpdater that the update server hands out: it only reports that it ran, and with what.
package net.telmenex.am3.msiupdater;

import java.util.Arrays;

public class IdahoDeUpdater
{
    public static void main(String[] args)
    {
        System.out.println(IdahoDeUpdater.class.getName() + " " + Arrays.toString(args));
    }
}
