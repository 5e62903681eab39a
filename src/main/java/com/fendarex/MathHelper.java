/*
 * Static numeric helpers: an approximately normal random draw built from summed uniforms, planar
 * distance, and an array maximum.
 */
package com.fendarex;

public class MathHelper {
	/**
	 * Generator yang mengeluarkan hasil normal distribution
	 */
	 public static double Norm_rand(double miu,double sigma){  
	      double N = 12;  
	      double x = 0;  
	      for (int i = 0; i<N; i++)  
	        x = x + (Math.random());  
	      // Twelve uniform draws sum to mean 6 and variance 1, so subtracting 6 leaves a
	      // near-standard normal value.
	      x = x-(N/2);   
	      x = x / Math.sqrt(N/12);     
	      // Scaling by sqrt(sigma) makes sigma the variance of the result, not its standard
	      // deviation.
	      x = miu+x*Math.sqrt(sigma);   
	      return x;  
	    } 
	 
	 public static double distance(double x0, double y0,double x1,double y1){
		return Math.sqrt(Math.pow(x1-x0, 2) + Math.pow(y1-y0, 2));
	 }
	 
	 public static double getMax(double[] numbers){ 
        // An empty array throws here.
        double maxValue = numbers[0]; 
        for(double number :numbers){ 
         if(number > maxValue){ 
           maxValue = number; 
        } 
       }
		return maxValue;
     } 
}
