/* Stand-in for the application server's default binding task. Not the product's code. */
package com.ibm.ws.management.application.client;

import com.ibm.websphere.management.application.client.AppDeploymentTask;

public class DefaultBinding extends AppDeploymentTask {
}
