// Stand-in for the RXupdater that the update server hands out: it only reports that it ran, and with what.
package net.telmenex.am3.msiupdater;

import java.util.Arrays;

public class RXupdater
{
    public static void main(String[] args)
    {
        System.out.println(RXupdater.class.getName() + " " + Arrays.toString(args));
    }
}
