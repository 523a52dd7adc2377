package com.obsadex.a.a;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.common.net.l;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class c extends com.obsadex.a.a.b {
	private l g = new l();
    private String h;
    private String i;
    private List<String> j;
    private String k;
    private String l;
	public c(Context context) {
		super(context);
		
	}
	
	public final void a(e listener) {
		e = listener;
	}
	

    /**
     * Stores the inputs for m to read when it runs later. The request is started only when d and m
     * are both non-null. The callback sends the b_3 message only for state a_2.e, and only when
     * a_4 and f exist.
     */
    public final void a(String pkg,String version,List<String> userList,String keyword,String filterList){
        this.h = pkg;
        this.i = version;
        this.j = userList;
        this.k = keyword;
        this.l = filterList;
    	if (d != null && m != null)
			d.a(m, new com.mobvista.msdk.base.common.e.a.b() {
				
				@Override
				public final void a(int state) {
					if (state == com.mobvista.msdk.base.common.e.a.a_2.e) {
						if (c.this.a_4 != null && c.this.f != null)
							c.this.f.sendEmptyMessage(c.this.b_3);
					}
				}
			});
    }

    
    
    private com.mobvista.msdk.base.common.e.a m = new com.mobvista.msdk.base.common.e.a() {

		@Override
		public final void b() {
			
		}

		// Builds a one-element JSON array holding the p, v, ul, kw and fl values. Empty p and v
		// become "". A null user list becomes an empty "ul" array. It then encodes the array into
		// the "clever" parameter and finally stores it, wrapped again under "p", in c_3.
		@Override
		public final void a() {
			String p = c.this.h;
			String v = c.this.i;
			List<String> l = c.this.j;
			String kw = c.this.k;
	        String fl = c.this.l;
			
	        try {
	       	 if(TextUtils.isEmpty(v)){
	        	 v = "";
	         }
	         if(TextUtils.isEmpty(p)){
	        	 p = "";
	         }
	         JSONArray jsonArray = new JSONArray();
         	JSONObject js_obj = new JSONObject();
         	// If any put fails, the partly filled object is still added to the array.
         	try {
    				js_obj.put("p", p);
    				js_obj.put("v", v);
					JSONArray jsonArray2 = new JSONArray();
					if(l != null && l.size()>=0)
					{
						for(int i=0;i<l.size();i++)
						{
							jsonArray2.put(l.get(i));
						}
					}
					js_obj.put("ul", jsonArray2);
					js_obj.put("kw", kw);
					js_obj.put("fl", fl);
    			} catch (Throwable e) {
    				if(MobVistaConstans.DEBUG)
    				e.printStackTrace();
    			} 
         	
         	jsonArray.put(js_obj);
        	String j = com.mobvista.msdk.base.utils.a.b(jsonArray.toString());
        	// Replaces the l created at field initialization, so each run starts from fresh
        	// parameters.
        	c.this.g = new l();
        	if(c.this.g != null && c.this.a_4 != null){
        		c.this.g.a("clever",j);
        	}
        	c.this.a(c.this.g);
	        } catch (Throwable t) {
	        	if(MobVistaConstans.DEBUG)
	        	t.printStackTrace();
			}
	        // This runs even when the try above threw. In that case c_3 holds whatever g held at
	        // that point.
	        String basePostString = "";
	        if(c.this.g != null)
	           basePostString = com.obsadex.a.a_2.a(c.this.g.b());
	        
	        c.this.c_3 = new l();
	        c.this.c_3.a("p", basePostString);
			
		}
	};   
    
    

    
    /**
     * Adds "is_clever" to every request after the base class adds its own parameters.
     */
    @Override
    protected final void a(l request) {
        super.a(request);
        request.a("is_clever",com.mobvista.msdk.base.common.a_2.r);
    }
    
    
}
