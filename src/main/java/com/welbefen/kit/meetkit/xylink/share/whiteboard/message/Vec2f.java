/*
 * A mutable 2D float vector with basic arithmetic for stroke geometry.
 */
package com.welbefen.kit.meetkit.xylink.share.whiteboard.message;

public class Vec2f{
    public Vec2f(float x,float y){
        this.x = x;
        this.y = y;
    }
    public float x;
    public float y;

    /**
     * add and subtract return new vectors and leave their inputs unchanged.
     */
    public static Vec2f add(Vec2f p0,Vec2f p1){
        Vec2f ret = new Vec2f(p0.x+p1.x,p0.y+p1.y);
        return ret;
    }
    public static Vec2f subtract(Vec2f p0,Vec2f p1){
        Vec2f ret = new Vec2f(p0.x-p1.x,p0.y-p1.y);
        return ret;
    }
    public float dot(Vec2f p0){
        return this.x*p0.x+this.y*p0.y;
    }

    /**
     * Changes this vector in place to unit length and returns this same object.
     */
    public Vec2f normalize(){
        float len = (float)(Math.sqrt((this.x*this.x)+(this.y*this.y)));

        try{
            this.x/=len;
            this.y/=len;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return this;
    }

    /**
     * Scales this vector in place by s.
     */
    public void scale(float s){
        this.x*=s;
        this.y*=s;

    }

    @Override
    public boolean equals(Object obj){
        if(obj==null) return false;
        if(obj instanceof Vec2f){
            Vec2f p = (Vec2f)obj;
            if(p.x==this.x&&p.y==this.y){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString(){
        return "Vec2f [x=" + x + ", y=" + y + "]";
    }
}
