// Stand-in for the AM3updater that the update server hands out: it only reports that it ran, and with what.
package net.telmenex.am3.msiupdater;

import java.util.Arrays;

public class AM3updater
{
    public static void main(String[] args)
    {
        System.out.println(AM3updater.class.getName() + " " + Arrays.toString(args));
    }
}
