package com.obsadex.a.a;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.common.net.l;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class c extends com.obsadex.a.a.b {
	private l params = new l();
    private String packageName;
    private String version;
    private List<String> userList;
    private String keyword;
    private String filterList;
	public c(Context context) {
		super(context);
		
	}
	
	public final void a(e listener) {
		this.listener = listener;
	}
	

    /**
     * Stores the inputs for task to read when it runs later. The request is started only when
     * runner and task are both non-null. The callback sends the messageWhat message only for
     * state a_2.e, and only when context and handler exist.
     */
    public final void a(String pkg,String version,List<String> userList,String keyword,String filterList){
        this.packageName = pkg;
        this.version = version;
        this.userList = userList;
        this.keyword = keyword;
        this.filterList = filterList;
    	if (runner != null && task != null)
			runner.a(task, new com.mobvista.msdk.base.common.e.a.b() {
				
				@Override
				public final void a(int state) {
					if (state == com.mobvista.msdk.base.common.e.a.a_2.e) {
						if (c.this.context != null && c.this.handler != null)
							c.this.handler.sendEmptyMessage(c.this.messageWhat);
					}
				}
			});
    }

    
    
    private com.mobvista.msdk.base.common.e.a task = new com.mobvista.msdk.base.common.e.a() {

		@Override
		public final void b() {
			
		}

		// Builds a one-element JSON array holding the p, v, ul, kw and fl values. Empty p and v
		// become "". A null user list becomes an empty "ul" array. It then encodes the array into
		// the "clever" parameter and finally stores it, wrapped again under "p", in result.
		@Override
		public final void a() {
			String p = c.this.packageName;
			String v = c.this.version;
			List<String> users = c.this.userList;
			String kw = c.this.keyword;
	        String fl = c.this.filterList;
			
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
					JSONArray userArray = new JSONArray();
					if(users != null && users.size()>=0)
					{
						for(int i=0;i<users.size();i++)
						{
							userArray.put(users.get(i));
						}
					}
					js_obj.put("ul", userArray);
					js_obj.put("kw", kw);
					js_obj.put("fl", fl);
    			} catch (Throwable e) {
    				if(MobVistaConstans.DEBUG)
    				e.printStackTrace();
    			} 
         	
         	jsonArray.put(js_obj);
        	String clever = com.mobvista.msdk.base.utils.a.b(jsonArray.toString());
        	// Replaces the params created at field initialization, so each run starts from fresh
        	// parameters.
        	c.this.params = new l();
        	if(c.this.params != null && c.this.context != null){
        		c.this.params.a("clever",clever);
        	}
        	c.this.a(c.this.params);
	        } catch (Throwable t) {
	        	if(MobVistaConstans.DEBUG)
	        	t.printStackTrace();
			}
	        // This runs even when the try above threw. In that case result holds whatever params
	        // held at that point.
	        String basePostString = "";
	        if(c.this.params != null)
	           basePostString = com.obsadex.a.a_2.a(c.this.params.b());
	        
	        c.this.result = new l();
	        c.this.result.a("p", basePostString);
			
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
