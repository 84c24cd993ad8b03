/**
 * simple 2d integer vector class
 */
public class Vector2
{
	public int x, y;
	
	public Vector2( int xParam, int yParam )
	{
		x = xParam;
		y = yParam;
	}
	
	
	//dot product of two 2D vectors
	public static int dot( Vector2 v1, Vector2 v2 )
	{
		return v1.x * v2.x + v1.y * v2.y;
	}
	
	
	//length squared of a vector2
	public static int lengthSquared( Vector2 vect )
	{
		return vect.x * vect.x + vect.y * vect.y;
	}
	
	
	
	//scales the vector to the given length, keeping the sign of each component
	public static void setLength( Vector2 v, int length )
	{
		int lengthSquared = lengthSquared(v);
		int targetLengthSquared = length*length;
		if(v.x>=0){
		// Works on squares to avoid a square root per component; the products are taken in long
		// so they do not overflow, and a zero vector divides by zero.
		v.x = (int)SWS.isqrt( (long)v.x*v.x*targetLengthSquared / lengthSquared);
		}
		else {
			// The sign is handled separately because squaring loses it. Example: (3,-4) to length
			// 10 gives (6,-8).
			v.x = 0-(int)SWS.isqrt( (long)v.x*v.x*targetLengthSquared / lengthSquared);	
		}
		
		if(v.y>=0){
			v.y = (int)SWS.isqrt( (long)v.y*v.y*targetLengthSquared / lengthSquared);
				}
				else {
					v.y = 0-(int)SWS.isqrt( (long)v.y*v.y*targetLengthSquared / lengthSquared);	
				}
		

	}
	
	
	
	//dest = v1 - v2
	public static void subtract( Vector2 dest, Vector2 v1, Vector2 v2 )
	{
		dest.x = v1.x - v2.x;
		dest.y = v1.y - v2.y;
	}
	
}
