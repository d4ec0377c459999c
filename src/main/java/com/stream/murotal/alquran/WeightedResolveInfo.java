/*
 * Pairs a ResolveInfo with a float weight, owned by a ChooserDataModel. Ordering, equality and the
 * hash use only the weight, so two entries with equal weight compare equal whatever their
 * ResolveInfo.
 */
package com.stream.murotal.alquran;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{
	public final ResolveInfo resolveInfo;
    public float weight;
    final ChooserDataModel owner;
	
	public WeightedResolveInfo(ChooserDataModel owner, ResolveInfo resolveInfo)
	{
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}
	
	 public int compareTo(Object another) 
	 {
		 // Subtracting this weight's bits from the other's puts higher non-negative weights first;
		 // for example, 2.0 sorts before 1.0.
		 int result = Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(weight);
		 return result;
	 }
	
	 @Override
	 public int hashCode()
	 {
		 final int prime = 31;
		 int result = 1;
		 
		 result = prime + Float.floatToIntBits(weight);
		 return result;
	 }
	 
	 @Override
	 public boolean equals(Object obj)
	 {
		 if (this == obj)
	     {
			 return true;
	     }
		 
	     if (obj == null)
	     {
	    	 return false;
	     }
	     
	     if (getClass() != obj.getClass())
	     {
	    	 return false;
	     }
	     
		 WeightedResolveInfo other = (WeightedResolveInfo) obj;
	     if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
	     {
	         return false;
	     }
	     
	     return true;
	 }
	 
	 @Override
	 public String toString()
	 {
		 StringBuilder builder = new StringBuilder();
		 
		 builder.append("[");
		 builder.append("resolveInfo:").append(resolveInfo.toString());
		 // BigDecimal prints the float's exact binary value, such as 0.100000001490116119384765625
		 // for 0.1f.
		 builder.append("; weight:").append(new BigDecimal(weight));
		 builder.append("]");
		 
		 return builder.toString();
	 }
}
