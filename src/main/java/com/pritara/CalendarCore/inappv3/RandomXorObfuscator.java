/*
 * Turns a string into a comma-separated list of integers and back, using a Random seeded from the
 * device id. perform and reverse each start a new Random with the same seed. They therefore draw
 * the same sequence, and reverse restores perform's input only on a device that yields the same
 * seed.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.util.Random;
import java.util.StringTokenizer;

// XORs text with a Random sequence seeded from the device's ANDROID_ID.
public class RandomXorObfuscator {
	
	private String android_id = null;
    private final long seed;

    public RandomXorObfuscator(Context mContext) {
    	android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    	long temp = 0; 
    	// When ANDROID_ID is null, the seed stays 0.
    	if(android_id != null){
        	// The id is read as a hexadecimal number, and longValue keeps only its low 64 bits as
        	// the seed.
        	temp = new BigInteger(android_id, 16).longValue(); 	
        }        
        seed = temp;
    }
    
    public String getID(){
    	return android_id; 
    }

    /**
     * Each char is XORed with the next random int and written in decimal, followed by a comma.
     * "ab" yields two numbers, each ending in a comma, and an empty string yields "".
     */
    public String perform(String original) {
        if (original == null) {
            return null;
        }
        Random random = new Random(seed);
        StringBuilder result = new StringBuilder(original.length());
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            result.append(chars[i] ^ random.nextInt());
            result.append(',');
        }
        return result.toString();
    }

    public String reverse(String obfuscated) {
        if (obfuscated == null) {
            return null;
        }
        StringTokenizer tok = new StringTokenizer(obfuscated, ",");
        StringBuilder decoded = new StringBuilder();
        Random random = new Random(this.seed);
        while (tok.hasMoreTokens()) {
            // XORing with the same int again restores the char's bits. For example, 65 ^ 3 = 66,
            // and 66 ^ 3 = 65. The cast then keeps the low 16 bits, which are the original char.
            decoded.append((char) (Integer.parseInt(tok.nextToken()) ^ random
                    .nextInt()));
        }
        return decoded.toString();
    }
}
